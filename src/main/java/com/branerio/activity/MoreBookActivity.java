/*
 * Shows a tabbed catalogue of books fetched from a network service, with one tab and one
 * pull-to-load-more list per category, paged by a ViewPager whose label strip scrolls along with
 * it. On create, GetDataTask fetches the category list and the first page of category "0"
 * together, then builds the tab labels, pages, sort popup and listeners. Later tabs fetch on first
 * visit or after a sort change through GetCataDataTask, and GetLoadMoreDataTask appends further
 * pages. The per-tab lists share the tab position as their index, and currPage picks which tab the
 * tasks and adapters act on. Each book row is a map whose "pkgtip" label comes from installed
 * packages and started downloads, and that label drives the row's download button, which starts or
 * cancels DownloadService.
 */
package com.branerio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branerio.activity.SyncImageLoader.OnImageLoadListener;
import com.branerio.activity.XListView.IXListViewListener;
import com.branerio.base.GlobalFunction;
import com.branerio.base.UMengAgent;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.model.BookListModel;
import com.branerio.model.BookListModel.BookMasterModel;
import com.branerio.model.CatalogModel;
import com.branerio.model.CatalogModel.CatalogMasterModel;
import com.branerio.net.NetWork;
import com.branerio.service.DownloadService;
import com.branerio.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class MoreBookActivity extends Activity implements IXListViewListener {
	
	private final static String TAG = "MoreBookActivity";
	private int mDownloadIndex = 0;
	/**
	 * True when the launching intent carried INTENT_MOREBOOK. It picks the layout with a
	 * back-to-reading button and enables the locked back-key path in onKeyUp.
	 */
	private boolean mIsFromBack;
	/**
	 * If set, onKeyUp dismisses it and sets it to null before finishing.
	 */
	private ProgressDialog pd;
	private NotificationManager nm;
	private String url = "http://203.0.113.10/book/mobiles/book?pkg=com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db&cha=4";
	/**
	 * Back-key lock. It starts true and is cleared only by message 1 on handler, which onStart
	 * posts after 5 seconds and onKeyUp posts again after 3 seconds while locked. onKeyUp sets it
	 * again when it finishes.
	 */
	private boolean mLock = true;
	/**
	 * Message code 1 releases the back-key lock; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLock = false;
				break;
			}
		}
	};
	/**
	 * Lets onResume skip the package refresh on the first resume, because GetDataTask is still
	 * filling the lists then.
	 */
	private boolean isFirstLoad = true;
	private ViewPager mPager;// 页卡内容
	/**
	 * One XListView per tab, in tab order; setUpList and onLoad cast the entries back to
	 * XListView.
	 */
	private List<View> listViews; // Tab页面列表
	/**
	 * Tab label views, in the same order as TabList; onPageSelected restyles them to show the
	 * selected one.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Category names, added only for categories whose name is not null, while cataItems and
	 * listItems get an entry for every category.
	 */
	private ArrayList<String> TabList = new ArrayList<String>();
	/**
	 * Whether each tab has fetched its list yet. Tab 0 starts true because GetDataTask already
	 * loads its first page.
	 */
	private ArrayList<Boolean> pageVisited = new ArrayList<Boolean>();
	/**
	 * Sort key ("hot" or "time") that each tab's current rows were fetched with. onPageSelected
	 * compares it with Sequence to decide whether to fetch again.
	 */
	private ArrayList<String> pageOrderBy = new ArrayList<String>();
	private PackageManager pm;
	/**
	 * One map per category with "ID" and "NAME"; the ID is sent as the category in that tab's list
	 * requests.
	 */
	private List<Map<String, Object>> cataItems = new ArrayList<Map<String, Object>>();
	/**
	 * Rows for each tab. Each inner list is the same object its ItemAdapter wraps, so edits made
	 * in place show up after notifyDataSetChanged or setUpList.
	 */
	private ArrayList<List<Map<String, Object>>> listItems = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Last page number requested for each tab, starting at 1. Load-more raises it before the
	 * request and lowers it again on an empty or failed reply, e.g. 3 → asks for 4 → empty → back
	 * to 3.
	 */
	private ArrayList<Integer> pageNumList = new ArrayList<Integer>();
	/**
	 * Package names installed on the device, read from PackageManager; rows whose "pkg" is in here
	 * are labelled installed.
	 */
	private Set<String> pkgList = new HashSet<String>();
	/**
	 * Packages whose download was started from a row and not cancelled; while not installed, their
	 * rows show "取消下载".
	 */
	private Set<String> downloadList = new HashSet<String>();
	private TextView orderByView;
	/**
	 * Adapter of the list that setUpList handled last; GetLoadMoreDataTask copies it when it is
	 * created.
	 */
	private ItemAdapter itemadapter;
	/**
	 * Main-thread handler, created anew in each setUpList call, that onLoadMore uses to post the
	 * delayed load-more.
	 */
	private Handler mHandler;
	private int currPage = 0;
	/**
	 * Sort order sent with every list request: "hot" by default, or "time". It is one value for
	 * the whole screen, changed from the popup.
	 */
	private String Sequence = "hot";
	private HorizontalScrollView column_scrollview;
	/**
	 * Static, so every adapter and every instance of this screen shares one loader and its lock
	 * and load window.
	 */
	public static SyncImageLoader syncImageLoader = new SyncImageLoader();
	private PopupWindow popupWindow;
	private LinearLayout ll;
	private View layout;
	private LayoutInflater inflater;

	/**
	 * 重写onCreate方法
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Read before setContentView because it picks the layout.
		mIsFromBack = this.getIntent().getBooleanExtra("INTENT_MOREBOOK", false);
		//设置未捕获异常处理器
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));		
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With FLAG_FULLSCREEN as the mask, a value of 0 clears full-screen, so the status bar
		// shows only when the reader's status-bar option is on.
		getWindow().setFlags(
				((ZLAndroidLibrary) ZLibrary.Instance()).ShowStatusBarOption.getValue() ? 0
						: WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if(mIsFromBack) {	//显示返回按钮
			this.setContentView(R.layout.more_book_back);
			findViewById(R.id.more_book_back_reading).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							MoreBookActivity.this.finish();
						}
					});
		} else {
			this.setContentView(R.layout.more_book);
		}
		pm = this.getPackageManager();
		// Without a connection only a toast appears. No task runs, so the tabs, popup and
		// listeners are never set up.
		if (GlobalFunction.isNetConnect(MoreBookActivity.this)) {
			new GetDataTask().execute();
			// The tab strip scroller is looked up only here, in the connected branch;
			// onPageSelected and showPopupDesc scroll and measure it.
			column_scrollview = (HorizontalScrollView) findViewById(R.id.horizonMenu);
		} else {
			ToastUtil.showToast(this,"网络异常，请检查后重试！");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UMengAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengAgent.onResume(this);
		// On every resume after the first, it reads the installed packages again and relabels only
		// the current tab's rows, so a book installed in the meantime shows "已安装". Other tabs are
		// relabelled when they are selected.
		if (isFirstLoad == false) {
			pkgList.clear();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (PackageInfo pi : packs) {
				pkgList.add(pi.applicationInfo.packageName);
			}
			if (listItems != null && currPage < listItems.size()) {
				List<Map<String, Object>> cataitem = listItems.get(currPage);
				for (int i = 0; i < cataitem.size(); i++) {
					// A row with no package counts as installed, so getView gives it no download
					// click handler.
					if (cataitem.get(i).get("pkg") == null
							|| pkgList.contains(cataitem.get(i).get("pkg").toString())) {
						cataitem.get(i).put("pkgtip", "已安装");
					} else if (downloadList.contains(cataitem.get(i).get("pkg")
							.toString())) {
						cataitem.get(i).put("pkgtip", "取消下载");
					} else {
						cataitem.get(i).put("pkgtip", "下载");
					}
				}
				// Rebuilds that tab's adapter so the rows are redrawn with the new labels.
				setUpList(currPage);
			}
		}
		isFirstLoad = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Schedules the first release of the back-key lock five seconds after each start.
		handler.sendEmptyMessageDelayed(1, 5000);
		
	}

	/**
	 * 返回键处理
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		// While locked and opened from the reader, every key-up is consumed whatever the key, and
		// the unlock is scheduled again 3 seconds later.
		if (mLock && mIsFromBack) {
			handler.sendEmptyMessageDelayed(1, 3000);
		} else if (!mLock && mIsFromBack && keyCode == KeyEvent.KEYCODE_BACK) {
			mLock = true;
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			finish();
			FBReaderApp.Instance().closeWindow();
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	
    /**
     * Ends the load-more footer state on the list of the given tab; page indexes listViews.
     */
    private void onLoad(int page) {
        XListView mListview = (XListView)listViews.get(page); 
        mListview.stopLoadMore();
    }
    
    @Override
    public void onLoadMore() {
        // The task is made now, so its tab and adapter are fixed at pull time. execute is posted
        // on mHandler, a main-thread Handler, 2 seconds later, since AsyncTask.execute must be
        // called on the main thread.
        final GetLoadMoreDataTask task = new GetLoadMoreDataTask();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	task.execute();
            }
        }, 2000);
    }

    /**
     * Fetches the next server page for one tab and appends its rows to that tab's list.
     */
    private class GetLoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		private BookListModel booklistmodel;
		// The tab that asked for more and its adapter, kept in case the user swipes away meanwhile.
		private int page = currPage;
		private ItemAdapter adapter = itemadapter;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The page number is raised before the request so it asks for the next page;
			// onPostExecute lowers it again if nothing comes back.
			int nextNum = pageNumList.get(page) + 1;
			pageNumList.set(page, nextNum);
			booklistmodel = NetWork.getBookListItemModel(cataItems.get(page).get("ID")
					.toString(), pageNumList.get(page), Sequence);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Three outcomes: rows arrived and are appended; an empty page means the end was
			// reached; a null model is reported as a network problem. Each one ends the footer's
			// loading state.
			if (booklistmodel != null && booklistmodel.getData().size() != 0) {
				ArrayList<BookMasterModel> infolist = booklistmodel.getData();
				List<Map<String, Object>> cataitem = listItems.get(page);
				for (int i = 0; i < infolist.size(); i++) {
					BookMasterModel items = infolist.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", items.getId());
					if (items.getName() != null) {
						map.put("name", items.getName());
					} else {
						map.put("name", "");
					}
					if (items.getAuthor() != null
							&& !items.getAuthor().equals("")) {
						// Here an unknown author is written "作者: 未知".
						map.put("author", "作者: " + items.getAuthor());
					} else {
						map.put("author", "作者: 未知");
					}
					if (items.getSize() != null) {
						map.put("size", "书籍大小: " + items.getSize());
					} else {
						map.put("size", "");
					}
					if (items.getPic() != null) {
						map.put("pic", items.getPic());
					} else {
						map.put("pic", "");
					}
					if (items.getDesc() != null) {
						map.put("desc", items.getDesc());
					} else {
						map.put("desc", "");
					}
					if (items.getFile() != null) {
						map.put("file", items.getFile());
					} else {
						map.put("file", "");
					}
					// Label rules: a package not installed but already started shows "取消下载"; a
					// package not installed and not started shows "下载"; a null or installed
					// package shows "已安装".
					if (items.getPkg() != null
							&& !pkgList.contains(items.getPkg())
							&& downloadList.contains(items.getPkg())) {
						map.put("pkg", items.getPkg());
						map.put("pkgtip", "取消下载");
					} else if (items.getPkg() != null
							&& !pkgList.contains(items.getPkg())) {
						map.put("pkg", items.getPkg());
						map.put("pkgtip", "下载");
					} else {
						map.put("pkg", items.getPkg());
						map.put("pkgtip", "已安装");
					}

					if (items.getTag() != null) {
						map.put("tag", "标签: " + items.getTag());
					} else {
						map.put("tag", "");
					}
					if (items.getDownload() != null) {
						map.put("download", "下载次数: " + items.getDownload());
					} else {
						map.put("download", "");
					}
					// Appends to the same list the captured adapter wraps, so notifyDataSetChanged
					// shows the new rows.
					cataitem.add(map);
				}
				adapter.notifyDataSetChanged();
				onLoad(page);
			} else if (booklistmodel != null && booklistmodel.getData().size() == 0) {
				// Going back one page means the next pull asks for the same page again instead of
				// skipping past the end.
				int nextNum = pageNumList.get(page) - 1;
				pageNumList.set(page, nextNum);
				ToastUtil.showToast(MoreBookActivity.this,"已经到最后咯！");
				onLoad(page);
			} else {
				pageNumList.set(page, pageNumList.get(page) - 1);
				ToastUtil.showToast(MoreBookActivity.this,"您的网络有问题");
				onLoad(page);
			}
		}
	}
    
    /**
     * 初始化标签栏
     */
	private void InitTextView() {
		// Each label is a quarter of the screen wide with weight 1. Tab 0 starts highlighted and
		// marked visited, and pageVisited gets one entry per label.
		LinearLayout menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		for (int i = 0; i < TabList.size(); i++) {
			TextView tmp = new TextView(this);
			tmp.setText(TabList.get(i));
			tmp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tmp.setTextColor(Color.rgb(85, 76, 59));
			tmp.setGravity(Gravity.CENTER);
			tmp.setLayoutParams(new LayoutParams(getTextWidth(),
					LayoutParams.MATCH_PARENT, 1.0f));
			textViews.add(tmp);
			menuLinerLayout.addView(tmp);
			tmp.setOnClickListener(new MyOnClickListener(i));
			boolean tmpbool = false;
			if (i == 0) {
				tmpbool = true;
				tmp.setBackgroundResource(R.drawable.bookcata);
				tmp.setTextColor(Color.rgb(201, 69, 61));
			}
			pageVisited.add(tmpbool);
		}
	}
	//------------------设定listitem----------------
	public void addListItems(ArrayList<BookMasterModel> infolist) {
		// Replaces the rows of the tab at currPage, so callers must set currPage first;
		// GetDataTask relies on currPage still being 0. Null fields become empty strings.
		List<Map<String, Object>> cataitem = listItems.get(currPage);
		cataitem.clear();
		for (int i = 0; i < infolist.size(); i++) {
			BookMasterModel items = infolist.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", items.getId());
			if (items.getName() != null) {
				map.put("name", items.getName());
			} else {
				map.put("name", "");
			}
			if (items.getAuthor() != null && !items.getAuthor().equals("")) {
				map.put("author", "作者: " + items.getAuthor());
			} else {
				// Here an unknown author is written "作者 :未知".
				map.put("author", "作者 :未知");
			}
			if (items.getSize() != null) {
				map.put("size", "书籍大小: " + items.getSize());
			} else {
				map.put("size", "");
			}
			if (items.getPic() != null) {
				map.put("pic", items.getPic());
			} else {
				map.put("pic", "");
			}
			if (items.getDesc() != null) {
				map.put("desc", items.getDesc());
			} else {
				map.put("desc", "");
			}
			if (items.getFile() != null) {
				map.put("file", items.getFile());
			} else {
				map.put("file", "");
			}
			// Same label rules as load-more. For example, a package in downloadList that is not
			// installed gives "取消下载", and a null package gives "已安装" with "pkg" stored as null.
			if (items.getPkg() != null && !pkgList.contains(items.getPkg())
					&& downloadList.contains(items.getPkg())) {
				map.put("pkg", items.getPkg());
				map.put("pkgtip", "取消下载");
			} else if (items.getPkg() != null
					&& !pkgList.contains(items.getPkg())) {
				map.put("pkg", items.getPkg());
				map.put("pkgtip", "下载");
			} else {
				map.put("pkg", items.getPkg());
				map.put("pkgtip", "已安装");
			}
			if (items.getTag() != null) {
				map.put("tag", "标签: " + items.getTag());
			} else {
				map.put("tag", "");
			}
			if (items.getDownload() != null) {
				map.put("download", "下载次数: " + items.getDownload());
			} else {
				map.put("download", "");
			}
			cataitem.add(map);
		}
	}
	//---------------初始化popupwindow布局---------------------
	public void initPopup() {
		orderByView = (TextView) findViewById(R.id.sequence);
		// The popup is 1.3 times the sort label's width, as measured when this runs.
		int width = (int) (orderByView.getWidth() * 1.3);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.morebook_popup, null);
		popupWindow = new PopupWindow(layout, width,
				LayoutParams.WRAP_CONTENT);
		// Choosing "latest" sets the screen-wide Sequence, records it for this tab, resets to page
		// 1, and fetches the current tab again.
		layout.findViewById(R.id.latest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sequence = "time";
				orderByView.setText("最新");
				pageOrderBy.set(currPage, Sequence);
				pageNumList.set(currPage, 1);
				popupWindow.dismiss();
				new GetCataDataTask().execute();						
			}
		});
		// Only recolours the item on press and release; returning false lets the click still fire.
		layout.findViewById(R.id.latest).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					layout.findViewById(R.id.latest).setBackgroundColor(Color.rgb(201, 69, 61));
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					layout.findViewById(R.id.latest).setBackgroundColor(Color.rgb(206, 172, 143));
				}
				return false;
			}
		});
		layout.findViewById(R.id.hot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sequence = "hot";
				orderByView.setText("最热");
				pageOrderBy.set(currPage, Sequence);
				pageNumList.set(currPage, 1);
				popupWindow.dismiss();
				new GetCataDataTask().execute();
			}
			
		});
		layout.findViewById(R.id.hot).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					layout.findViewById(R.id.hot).setBackgroundColor(Color.rgb(201, 69, 61));
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					layout.findViewById(R.id.hot).setBackgroundColor(Color.rgb(206, 172, 143));
				}
				return false;
			}
		});
	}
	//---------------设置监听器件----------------------------------
	public void setListener() {
		TextView SequenceView = (TextView) findViewById(R.id.sequence);
		ImageView iv = (ImageView) findViewById(R.id.moresearch);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.startActivity(MoreBookActivity.this,BookSearchActivity.class);
			}
			
		});
		// Toggles the popup. It opens only once categories have loaded, because the popup sorts a
		// category's list.
		SequenceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else if (!cataItems.isEmpty()) {
					showPopupDesc();
				}
			}
		});
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes an open popup.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	protected void showPopupDesc() {
		// x comes from the sort label and y from the top of the tab strip, so the popup drops over
		// the strip lined up with the label.
		int[] locationx = new int[2];
		orderByView.getLocationInWindow(locationx); 
		int[] locationy = new int[2];
		column_scrollview.getLocationInWindow(locationy); 
		if (popupWindow != null && popupWindow.isShowing() == false) {
			popupWindow.showAtLocation((View) findViewById(R.id.horizonMenu), Gravity.LEFT
					| Gravity.TOP, locationx[0], locationy[1]);
		}
	}
	/**
	 * A quarter of the screen width, e.g. 1080 px → 270 px. It is both the width of a tab label
	 * and the strip's scroll step per page change.
	 */
	public int getTextWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth / 4;
	}
	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		// Builds one list per tab name, but only tab 0 gets an adapter here; other tabs get theirs
		// through setUpList after their first fetch.
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		for (int i = 0; i < TabList.size(); i++) {
			XListView tmp = new XListView(this);
			tmp.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tmp.setCacheColorHint(0);
			tmp.setSelector(R.drawable.bookcatab);
			listViews.add(tmp);
		}
		setUpList(0);
		mPager.setAdapter(new InfoPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Returns false so swiping still pages after the popup is closed.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
	}
	//--------------设置listview adapter---------------------
	private void setUpList(int num) {
		// Each call makes a new ItemAdapter over listItems.get(num) itself and replaces
		// itemadapter and mHandler, so both follow the tab set up last.
		XListView tmpXListView = (XListView) listViews.get(num);
		tmpXListView.setPullLoadEnable(true);
		tmpXListView.setDivider(getResources().getDrawable(R.color.divider_color));
		tmpXListView.setDividerHeight(1);
		itemadapter = new ItemAdapter(this, tmpXListView,
				listItems.get(num), syncImageLoader);
		tmpXListView.setAdapter(itemadapter);
		// The adapter's scroll listener pauses image loading while the list moves.
		tmpXListView.setOnScrollListener(itemadapter.onScrollListener);
	    tmpXListView.setXListViewListener(this);
	    tmpXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} 
			}
	    });
	    mHandler = new Handler();
	}
	
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		public void onPageSelected(int position) {
			// The strip scrolls one label width per page change in that direction; a jump across
			// several tabs still moves it by one width.
			if (position > currPage) {
				int moveWidth = getTextWidth();
				column_scrollview.smoothScrollBy(moveWidth, 0);
			} else if (position < currPage) {
				int moveWidth = getTextWidth();
				column_scrollview.smoothScrollBy(-moveWidth, 0);
			}
			currPage = position;
			for (int i = 0; i < textViews.size(); i++) {
				if (position != i) {
					textViews.get(i).setBackgroundResource(R.drawable.bookcatab);
					textViews.get(i).setTextColor(Color.rgb(85, 76, 59));
				} else {
					textViews.get(i).setBackgroundResource(R.drawable.bookcata);
					textViews.get(i).setTextColor(Color.rgb(201, 69, 61));
				}
			}
			// First visit to a tab other than 0 fetches page 1 with the current sort. A tab
			// fetched under a different sort is fetched again. Otherwise its rows are only
			// relabelled and its adapter rebuilt.
			if (position != 0 && pageVisited.get(position) == false) {
				pageNumList.set(currPage, 1);
				pageOrderBy.set(currPage,Sequence);
				new GetCataDataTask().execute();
				pageVisited.set(position, true);
			} else if (Sequence != pageOrderBy.get(currPage)) {
				pageNumList.set(currPage, 1);
				pageOrderBy.set(currPage,Sequence);
				new GetCataDataTask().execute();
				pageVisited.set(position, true);
			} else if (listItems != null && listItems.get(currPage) != null) {
				List<Map<String, Object>> cataitem = listItems.get(currPage);
				for (int i = 0; i < cataitem.size(); i++) {
					if (cataitem.get(i).get("pkg") == null
							|| pkgList.contains(cataitem.get(i).get("pkg").toString())) {
						cataitem.get(i).put("pkgtip", "已安装");
					} else if (downloadList.contains(cataitem.get(i).get("pkg")
							.toString())) {
						cataitem.get(i).put("pkgtip", "取消下载");
					} else {
						cataitem.get(i).put("pkgtip", "下载");
					}
				}
				setUpList(currPage);
			}
		}
		public void onPageScrollStateChanged(int state) {
		}
	}
	//----------------标签点击事件监听-------------------
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Selecting the page calls onPageSelected, which does the styling and any fetching.
			mPager.setCurrentItem(index);
		}
	};
	/**
	 * item adapter
	 */
	private class ItemAdapter extends BaseAdapter {
		private List<Map<String, Object>> mlist;
		private LayoutInflater mInflater;
		SyncImageLoader msyncImageLoader;
		private XListView mListView;
		private Context mContext;

		public ItemAdapter(Context context, XListView listView,List<Map<String, Object>> list,SyncImageLoader syncImageLoader) {
			mlist = list;
			mInflater = LayoutInflater.from(context);
			msyncImageLoader = syncImageLoader;
			mListView = listView;
			mContext = context;
		}
		@Override
		public int getCount() {
			return mlist.size();
		}
		@Override
		public Object getItem(int position) {
			// Positions past the end, such as the list's footer, return null instead of throwing.
			if (position >= getCount()) {return null;}
			return mlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			
			View view = mInflater.inflate(R.layout.item, null);
			final Map<String, Object> map = mlist.get(position);
			// The position tag lets imageLoadListener find this row with findViewWithTag when a
			// cover arrives.
			view.setTag(position);			
			final ImageView iv = (ImageView) view
					.findViewById(R.id.imageView_item);
			TextView sItemTitle = (TextView) view
					.findViewById(R.id.textView_title);
			TextView sItemInfo = (TextView) view
					.findViewById(R.id.textView_intro);

			TextView sItemcount = (TextView) view
					.findViewById(R.id.downloadcount);
			TextView sItemtype = (TextView) view.findViewById(R.id.type);
			TextView sItemsize = (TextView) view.findViewById(R.id.size);
			final TextView sItemdownload = (TextView) view.findViewById(R.id.download);
			try {
				iv.setBackgroundResource(R.drawable.defaultbook);
				final int tmpposition = position;
				if (map.get("pic") != null && !map.get("pic").equals("")) {
					String url = map.get("pic").toString();
					// The cache name is the last path segment without its extension:
					// ".../cover.jpg" gives "cover". With no dot after the last slash, the whole
					// segment is used.
					int i = url.lastIndexOf("/");
					int j = url.lastIndexOf(".");
					String name = url.substring(i + 1, j > i ? j : url.length());
					msyncImageLoader.loadImage(position, url, imageLoadListener,name);
				}
				sItemsize.setText(map.get("size").toString());
				sItemcount.setText(map.get("download").toString());
				sItemtype.setText(map.get("tag").toString());
				sItemTitle.setText(map.get("name").toString());
				sItemInfo.setText(map.get("desc").toString());
				final String fileurl = map.get("file").toString();
				final String filename = map.get("name").toString();
				final String pkgname = (String) map.get("pkg");
				// Installed rows get the "downloaded" background and no click handler.
				if (map.get("pkgtip").toString().equals("已安装")) {
					sItemdownload.setBackgroundResource(R.drawable.downloaded);
				} else {
					sItemdownload.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {									
							int requestId = (int) (new Date().getTime() % 1000000);
							Intent intent = new Intent(MoreBookActivity.this,DownloadService.class);
							intent.putExtra("name",filename);
							intent.putExtra("pkg", pkgname);
							intent.putExtra("url", fileurl);
							// The click reads the map's current label, so taps switch between
							// starting a download ("remove" false) and cancelling it ("remove"
							// true), updating the label, button and downloadList.
							if (map.get("pkgtip").toString().equals("下载")) {
								intent.putExtra("remove", false);
								MoreBookActivity.this.startService(intent);
								ToastUtil.showToast(MoreBookActivity.this,filename + "下载中，完成后提示安装");
								sItemdownload.setBackgroundResource(R.drawable.downloading);
								sItemdownload.setText("取消下载");
								listItems.get(currPage).get(tmpposition).put("pkgtip", "取消下载");								
								downloadList.add(pkgname);
							} else if (map.get("pkgtip").toString().equals("取消下载")) {  							
								intent.putExtra("remove", true);
								MoreBookActivity.this.startService(intent);
								sItemdownload.setBackgroundResource(R.drawable.download);
								sItemdownload.setText("下载");
								listItems.get(currPage).get(tmpposition).put("pkgtip", "下载");
								downloadList.remove(pkgname);
							}
						}
					});
				}
				if (map.get("pkgtip").toString().equals("取消下载")) {
					sItemdownload.setBackgroundResource(R.drawable.downloading);
				}
				sItemdownload.setText(map.get("pkgtip").toString());

			} catch (Exception e) {
				Log.d("数据错误", "有空字符串");
			}

			return view;
		}
		
		/**
		 * If the row has scrolled out of view, findViewWithTag returns null and the image is
		 * dropped; a null drawable restores the placeholder.
		 */
		SyncImageLoader.OnImageLoadListener imageLoadListener = new OnImageLoadListener() {

			@Override
			public void onImageLoad(Integer position, Drawable drawable) {
				View view = mListView.findViewWithTag(position);
				if(view != null){
					ImageView iv = (ImageView)view.findViewById(R.id.imageView_item);
					if(drawable != null)					
						iv.setBackgroundDrawable(drawable);
					else
						iv.setBackgroundResource(R.drawable.defaultbook);
				}
			}

			@Override
			public void onError(Integer position) {
				View view = mListView.findViewWithTag(position);
				if(view != null){
					ImageView iv = (ImageView)view.findViewById(R.id.imageView_item);
					iv.setBackgroundResource(R.drawable.defaultbook);
				}
			}
		};
		
		/**
		 * 记录开始和结束的item
		 * 
		 */
		public void loadImage() {
			// Clamps the window to real rows, e.g. visible 10..15 with 14 rows (the footer counts
			// as visible) gives end 13, then unlocks the loader.
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			msyncImageLoader.setLoadLimit(start, end);
			msyncImageLoader.unlock();
		}
		
		/**
		 * 滚动时锁定图片加载，停止后解锁
		 */
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			// Loading is paused while dragging or flinging and resumed for the visible range once
			// the list is idle.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					msyncImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					msyncImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					loadImage();
					break;
				default:
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		};
		
	}
	//----------数据下载线程------------------------------
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		private BookListModel booklistmodel;
		private Dialog loadingProgress;
		private CatalogModel catamodel;

		@Override
		protected void onPreExecute() {
			loadingProgress = ProgressDialog.show(MoreBookActivity.this, "请稍等...",
					"获取数据中...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fetches the category list and page 1 of category "0" with the current sort, and
			// reads installed packages, all off the main thread.
			catamodel = NetWork.getCatalogModel();
			booklistmodel = NetWork.getBookListItemModel("0", 1,Sequence);
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (PackageInfo pi : packs) {
				pkgList.add(pi.applicationInfo.packageName);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Each category gets an ID (0 if missing), an empty row list, page 1 and sort "hot",
			// so all per-tab lists line up by index.
			if (catamodel != null) {
				ArrayList<CatalogMasterModel> taglist = catamodel.getData();
				for (int i = 0; i < taglist.size(); i++) {
					CatalogMasterModel catalogs = taglist.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					if (catalogs.getId() != null) {
						map.put("ID", catalogs.getId());
					} else {
						map.put("ID", 0);
					}
					if (catalogs.getName() != null) {
						map.put("NAME", catalogs.getName());
						TabList.add(catalogs.getName());
					} else {
						map.put("NAME", "");
					}
					cataItems.add(map);
					List<Map<String, Object>> cataitem = new ArrayList<Map<String, Object>>();
					listItems.add(cataitem);
					pageNumList.add(1);
					pageOrderBy.add("hot");
				}

				InitTextView();
			} else {
				ToastUtil.showToast(MoreBookActivity.this,"您的网络有问题");
			}
			// The first page goes into tab 0 because currPage is still 0.
			if (booklistmodel != null && !listItems.isEmpty()) {
				ArrayList<BookMasterModel> infolist = booklistmodel.getData();
				addListItems(infolist);
			}
			// The pager is built only when categories arrived; the popup and listeners are set up
			// either way.
			if (!listItems.isEmpty()) {
				InitViewPager();
			}
			initPopup();
			setListener();
			if (loadingProgress != null) {
				loadingProgress.dismiss();
			}
		}

	}

	/**
	 * Fetches the current tab's page from pageNumList with Sequence and refreshes installed
	 * packages; the rows are then replaced and the adapter rebuilt.
	 */
	private class GetCataDataTask extends AsyncTask<Void, Void, Void> {
		private BookListModel booklistmodel;
		private Dialog loadingProgress;

		@Override
		protected void onPreExecute() {
			loadingProgress = ProgressDialog.show(MoreBookActivity.this, "请稍等...",
					"获取数据中...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// currPage is read when the background work runs and read again in onPostExecute, and
			// the page number comes from callers that have already reset it to 1.
			booklistmodel = NetWork.getBookListItemModel(cataItems.get(currPage).get("ID").toString(), pageNumList.get(currPage), Sequence);
			pkgList.clear();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (PackageInfo pi : packs) {
				pkgList.add(pi.applicationInfo.packageName);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (booklistmodel != null) {
				ArrayList<BookMasterModel> infolist = booklistmodel.getData();
				addListItems(infolist);
				setUpList(currPage);
			} else {
				ToastUtil.showToast(MoreBookActivity.this,"您的网络有问题");
			}
			if (loadingProgress != null) {
				loadingProgress.dismiss();
			}
		}

	}
	
}
