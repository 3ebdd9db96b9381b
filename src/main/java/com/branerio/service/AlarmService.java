package com.branerio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.branerio.activity.MoreBookActivity;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

/**
 * Started service that posts one notification opening MoreBookActivity, then stops itself after
 * about 30 seconds.
 */
public class AlarmService extends Service
{

	/**
	 * Notification id; a later notify with the same id replaces this notification instead of
	 * adding another.
	 */
	private static final int    ALARM_SERVICE_ID = 100001;

	private static final String TAG              = "AlarmService";

	NotificationManager         mNM;

	@Override
	public void onCreate()
	{
		// Must be set before showNotification, which posts through it.
		mNM = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		
		// Display a notification about us starting.  We put an icon in the status bar.  
	    showNotification();
	    
	    // worker thread that stops the service after a while
	    Thread thr = new Thread(null, mTask, TAG);
        thr.start();
        Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy()
	{

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Show a notification while this service is running.
	 */
	private void showNotification()
	{
	    Log.i(TAG, "showNotification");
	    // Same text for the ticker and the expanded notification  
	    CharSequence text = "亲：来这里淘更多免费书籍吧~";

	    // Set the icon, scrolling text and timestamp  
	    Notification notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
	    // AUTO_CANCEL removes the notification once the user taps it.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;

	    notification.tickerText = text;

	    // The PendingIntent to launch our activity if the user selects this notification  
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, MoreBookActivity.class), 0);

	    // Set the info for the views that show in the notification panel.  
	    notification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);

	    // Send the notification.  
	    mNM.notify(ALARM_SERVICE_ID, notification);//send
	}

	/**
	 * Waits on mBinder until 30 seconds have passed; early wakeups and swallowed interrupts only
	 * lead to another wait with the remaining time, then the service stops itself.
	 */
	Runnable mTask = new Runnable()
	                       {
		                       public void run()
		                       {
		                           long endTime = System.currentTimeMillis()
		                                           + 30 * 1000;//30s
		                           while (System.currentTimeMillis() < endTime)
		                           {
		                               synchronized (mBinder)
		                               {
		                                   try
		                                   {
		                                       mBinder
		                                              .wait(endTime
		                                                      - System.currentTimeMillis());
		                                   } catch (Exception e)
		                                   {
		                                   }
		                               }
		                           }
		                           //End of Service
		                           stopSelf();
		                       }
	                       };

	/**
	 * Binder with default transaction handling; it is also the lock mTask waits on.
	 */
	private final IBinder mBinder = new Binder()
	                              {
		                              @Override
		                              protected boolean onTransact(int code,
				                              Parcel data, Parcel reply, int flags)
				                              throws RemoteException
		                              {
			                              return super.onTransact(code, data,
					                              reply, flags);
		                              }
	                              };
}
