/*
 * Downloads a file over HTTP for each start request, shows its progress in an ongoing notification
 * and hands the finished file to a viewer activity. onStartCommand either removes a task by
 * package name or starts a worker thread. That thread registers the task with addTask, streams the
 * file in doDownloadTheFile and finally posts message 2. Worker threads reach the notifications
 * only through handler messages: what 1 updates or ends the progress display, and what 2 cancels
 * it and drops the task. taskMap (task id to notification) and pkgNameMap (package to task id) are
 * the shared state, and a download continues only while its id stays in taskMap.
 */
package com.branerio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.geometerplus.fbreader.Paths;

public class DownloadService extends Service
{
    private static final String          TAG         = "DownloadService";

    private NotificationManager          nm;

    /**
     * An id's presence here is what lets that task's download loop keep writing.
     */
    public HashMap<Integer, Notification> taskMap;

    /**
     * onStartCommand skips a new download while its package is still listed, and bound clients
     * read this map through DownloadBinder.
     */
    public HashMap<String, Integer>      pkgNameMap;

    private IBinder                      binder;

    /**
     * Created on the thread that constructs the service, so handleMessage runs there while the
     * download threads only post messages.
     */
    private Handler                      handler     = new Handler()
                                                     {

                                                         @Override
                                                         public void handleMessage(
                                                                 Message msg)
                                                         {
                                                             // arg1 is the task id, which also serves as the
                                                             // notification id passed to nm.
                                                             int taskid = msg.arg1;//task ID
                                                             int rate = msg.arg2;//progress rate

                                                             switch (msg.what)
                                                             {
                                                                 case 1: //show the progress bar
                                                                     if (taskMap
                                                                             .containsKey(taskid))
                                                                     {
                                                                         Notification nf = taskMap
                                                                                 .get(taskid);
                                                                         // Rates 0 to 99 redraw the bar and the percentage
                                                                         // text, and a negative rate is ignored.
                                                                         if (rate < 100
                                                                                 && rate >= 0)
                                                                         {
                                                                             nf.contentView
                                                                                     .setProgressBar(
                                                                                             R.id.more_book_progress_bar,
                                                                                             100,
                                                                                             rate,
                                                                                             false);
                                                                             nf.contentView
                                                                                     .setTextViewText(
                                                                                             R.id.more_book_progress_text,
                                                                                             rate
                                                                                                     + "%");
                                                                             nm
                                                                                     .notify(taskid,
                                                                                             nf);
                                                                         }
                                                                         else if (rate >= 100)
                                                                         {
                                                                             // At 100% or more the task ends: it leaves taskMap
                                                                             // and its notification is cancelled. Its package
                                                                             // stays in pkgNameMap until the worker's final
                                                                             // message 2 arrives.
                                                                             nf.contentView
                                                                                     .setProgressBar(
                                                                                             R.id.more_book_progress_bar,
                                                                                             100,
                                                                                             100,
                                                                                             false);
                                                                             nf.contentView
                                                                                     .setTextViewText(
                                                                                             R.id.more_book_progress_text,
                                                                                             100
                                                                                                     + "%");
                                                                             taskMap
                                                                                     .remove(taskid);
                                                                             nm
                                                                                     .cancel(taskid);
                                                                         }
                                                                     }
                                                                     break;
                                                                 case 2: //task removed or ended, drop its notification and package
                                                                     // One task can receive this message twice, once from
                                                                     // the loop noticing its removal and once when the
                                                                     // worker finishes. Cancelling or removing an id that
                                                                     // is already gone does nothing.
                                                                     nm.cancel(taskid);
                                                                     taskMap
                                                                             .remove(taskid);
                                                                     // Removing through the values view deletes one entry
                                                                     // whose value equals this id, which frees that
                                                                     // package for a new download.
                                                                     pkgNameMap.values()
                                                                             .remove(taskid);
                                                                     break;
                                                                 default:
                                                                     break;
                                                             }
                                                         }
                                                     };

    /**
     * Hands bound clients the live pkgNameMap itself rather than a copy.
     */
    public class DownloadBinder extends Binder
    {

        public HashMap<String, Integer> getDownloadingPkg()
        {
            return pkgNameMap;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // The maps exist before any onStartCommand runs, because the handler and the worker
        // threads read them.
        taskMap = new HashMap<Integer, Notification>();
        pkgNameMap = new HashMap<String, Integer>();
        binder = new DownloadBinder();

        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand");
        // The system passes a null intent when it restarts the service without a pending start
        // request, so there is no task to handle.
        if (intent == null)//sticky restart: nothing to do
            return super.onStartCommand(intent, flags, startId);

        final String name = intent.getStringExtra("name");
        final String url = intent.getStringExtra("url");
        final String pkg = intent.getStringExtra("pkg");
        // A remove request takes priority, so url and name are ignored when remove is true.
        boolean bRemove = intent.getBooleanExtra("remove", false);
        if (bRemove)
        {
            Log.d(TAG, "remove task ");
            removeTask(pkg);

        }
        else if (url != null && !url.equals("") && !pkgNameMap.containsKey(pkg))
        {

            // Starts only for a non-empty url whose pkg is not already in pkgNameMap.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    // addTask puts the task into both maps before the download loop first checks
                    // taskMap.
                    int taskid = addTask(pkg, name);
                    doDownloadTheFile(taskid, url);
                    // Posted after doDownloadTheFile returns, whether it finished, was removed or
                    // hit a caught I/O error, so the package becomes free for another download.
                    handler.obtainMessage(2, taskid, 0).sendToTarget();//ended or failed: WHAT=2 frees the package
                }
            };

            thread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    //接口方法
    public int addTask(String pkg, String name)
    {
        // A missing or empty name falls back to a default title for the notification.
        String s = (name == null || name.equals("")) ? "书籍" : name;

        // The id is the current time in milliseconds modulo 1,000,000, so it runs from 0 to
        // 999999. Example: a time of 1234567890 gives 567890. Tasks started at times that differ
        // by a multiple of 1,000,000 ms get the same id.
        int id = (int) (new Date().getTime() % 1000000);
        Notification nf = initNotification(id, s);
        taskMap.put(id, nf);
        pkgNameMap.put(pkg, id);

        return id;
    }

    /**
     * Dropping the id from taskMap is what stops a running download. Its loop sees the id missing
     * at the next read and posts message 2, which cancels the notification. An unknown package is
     * ignored.
     */
    public void removeTask(String pkg)
    {
        Integer taskid = pkgNameMap.get(pkg);
        if (taskid != null)
        {
            taskMap.remove(taskid);
            pkgNameMap.remove(pkg);
        }
    }

    /**
     * The task id is used as the request code, so each task gets its own PendingIntent around an
     * empty intent.
     */
    private Notification initNotification(int taskid, String name)
    {
        Intent intent = new Intent();
        PendingIntent pIntent = PendingIntent.getActivity(this, taskid, intent,
                0);

        RemoteViews rv = new RemoteViews(getPackageName(),
                R.layout.more_book_notification);

        Notification notification = new Notification(R.drawable.ic_launcher,
                name + "下载中", SystemClock.uptimeMillis());

        // Ongoing keeps the notification in place while downloading, and only-alert-once keeps
        // progress redraws from alerting again after the first.
        notification.flags = Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = pIntent;
        notification.contentView = rv;
        // The custom layout starts with the title, an empty bar out of 100 and no percentage text,
        // and handler message 1 fills in the rest.
        rv.setTextViewText(R.id.more_book_title, name + "下载中，请稍等");
        rv.setProgressBar(R.id.more_book_progress_bar, 100, 0, false);
        rv.setTextViewText(R.id.more_book_progress_text, "");

        return notification;
    }

    private void doDownloadTheFile(int taskid, String strPath)
    {
        // A URL that is not http or https is only logged, and the caller still posts message 2
        // afterwards.
        if (!URLUtil.isNetworkUrl(strPath))
        {
            Log.w(TAG, "It's a wrong URL!");
        }
        else
        {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(strPath);
            HttpEntity entity;
            try
            {
                entity = client.execute(get).getEntity();
                // The length is negative when the server does not send it. Progress then stays at
                // 0, and the file is opened only after the stream ends.
                long total = entity.getContentLength();//length

                InputStream input = entity.getContent();//读取的输入流  
                if (input != null)
                {
                    Date uidTime = new Date();
                    // The file always gets a .apk name in the book cache directory, tagged with
                    // the current time, whatever the URL holds. getMIMEType then picks its type
                    // from that extension.
                    String tmpPath = Paths.bookCacheDirectory() + "/tbook"
                            + uidTime.getTime() + ".apk";

                    int iReadLength;//一次读取的长度  
                    File downloadFile = new File(tmpPath);//下载临时文件  
                    if (downloadFile.exists())
                        downloadFile.delete();
                    FileOutputStream fos = new FileOutputStream(downloadFile);

                    byte[] buffer = new byte[1024];//一次读取的内容大小  
                    long curReadLength = 0;//当前读取的长度  
                    int cur;
                    int pre = 0;

                    // A chunk is written only while the task is still in taskMap. Once removeTask
                    // or the 100% handler drops it, the next read posts message 2 and leaves the
                    // loop, and the partial file stays on disk.
                    while ((iReadLength = input.read(buffer, 0, buffer.length)) != -1)
                    {
                        if (taskMap.containsKey(taskid))
                        {
                            fos.write(buffer, 0, iReadLength);
                            curReadLength += iReadLength;
                            // Example: with a total of 2,048,000 bytes and 1,024,000 read, cur is
                            // 50. A non-positive total keeps cur at 0.
                            cur = total > 0 ? (int) ((100 * curReadLength) / total) : 0;

                            // Posts an update only when progress rises by at least 2 points or
                            // reaches 100, so after 50 the next update is 52. This limits
                            // notification redraws.
                            if (cur > pre + 1 || cur >= 100)
                            {
                                pre = cur;
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.arg1 = taskid;
                                msg.arg2 = cur;
                                handler.sendMessage(msg);

                                // Reaching 100% hands the file to openFile straight from this
                                // worker thread.
                                if (cur >= 100)
                                {
                                    openFile(downloadFile);
                                }
                            }
                        }
                        else
                        {//task was removed: send WHAT=2 to reset
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.arg1 = taskid;
                            handler.sendMessage(msg);
                            break;
                        }
                    }

                    fos.flush();
                    if (fos != null)
                    {
                        fos.close();//关闭流  
                    }
                    // iReadLength is -1 only when the loop ended at end of stream, not after a
                    // removal break, so a download of unknown length is opened only once it has
                    // completed.
                    if (total < 0 && iReadLength == -1)//length unknown: the end of the stream ends the file
                        openFile(downloadFile);

                    Log.i(TAG, "Download finish");

                }
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs chmod +x on the file through Runtime.exec, then starts an ACTION_VIEW activity with a
     * MIME type chosen from the extension. FLAG_ACTIVITY_NEW_TASK is required because the activity
     * is started from a service context.
     */
    private void openFile(File f){
        String cmd = "chmod +x " + f.getPath();
        try
        {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        //设置intent的Action属性  
        intent.setAction(Intent.ACTION_VIEW);  
        //获取文件file的MIME类型  
        String type = getMIMEType(f);  
        //设置intent的data和Type属性。  
        intent.setDataAndType(Uri.fromFile(f), type);  
        //跳转  
        startActivity(intent);   
    }
    
    public static String getMIMEType(File f) {  
        String type="";  
        String fName=f.getName();  
        /* 取得扩展名*/  
        String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();   
        /* 依扩展名的类型决定MimeType */  
        if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||  
                        end.equals("xmf")||end.equals("ogg")||end.equals("wav")){  
                type = "audio";  
        }else if(end.equals("3gp")||end.equals("mp4")){  
                type = "video";  
        }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||  
                        end.equals("jpeg")||end.equals("bmp")){  
                type = "image";  
        }else if(end.equals("apk")){  
                type = "application/vnd.android.package-archive";  
        }else{  
                type="*";  
        }  
        /*如果无法直接打开，跳出列表由用户选择*/  
        if(end.equals("apk")){  
        }else{  
                type += "/*";    
        }  
        return type;  
    } 
}
