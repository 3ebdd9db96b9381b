/*
 * Book search screen that shows hot search words, a paged list of search results, and a download
 * start or cancel button for each book. onCreate runs one background task that fetches hot words
 * and collects installed package names, and another that searches with the default keyword. Later
 * searches reset the page and the result list, then run the search task again. Each page is
 * appended to mBooks, and more pages are requested only while a page returns at least 10 books.
 * Cover images arrive through a listener that finds each row by its position tag.
 */
package com.branerio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branerio.base.UMengAgent;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.model.BookListModel;
import com.branerio.model.BookListModel.BookMasterModel;
import com.branerio.model.HotWordModel;
import com.branerio.net.NetWork;
import com.branerio.service.DownloadService;
import com.branerio.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geometerplus.android.fbreader.SetScreenOrientationAction;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class BookSearchActivity extends Activity {

	private XListView mXListView;
	private EditText etKeyword;
	private LinearLayout mHotwordLayout;
	private ListView mHotwordListView;
	private SearchListAdapter adapter;
	private ArrayList<BookMasterModel> mBooks = new ArrayList<BookMasterModel>();
	public ArrayList<String> mHotwordList = new ArrayList<String>();
	/**
	 * Seeds the first search run from onCreate; doSearchAction replaces it with the trimmed typed
	 * text.
	 */
	private String mKeyword = "of";
	/**
	 * Next page to request: GetDataTask reads it and advances it, and doSearchAction resets it to
	 * 1.
	 */
	private int mPage = 1;
	/**
	 * Cleared when a page returns fewer than 10 books or none; it gates both onLoadMore and the
	 * pull-to-load footer.
	 */
	public boolean mHasMore = true;
	protected DownloadService.DownloadBinder binder;
	/**
	 * Set once the service connects and never cleared, since onServiceDisconnected does nothing.
	 */
	private boolean isbinded;
	/**
	 * Package names of installed apps, filled by GetHotwordTask; a book whose package is here
	 * shows as installed and gets no click action.
	 */
	private Set<String> pkgSet = new HashSet<String>();
	/**
	 * Packages whose download was started here and not cancelled; a row drawn again reads its
	 * download state from this set.
	 */
	private Set<String> downloadList = new HashSet<String>();
	private GetDataTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Catch unhandled exceptions
		Thread
				.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
						this));
		// Window features must be requested before setContentView, so this call and the window
		// flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final ZLAndroidLibrary zlibrary = (ZLAndroidLibrary) ZLibrary
				.Instance();
		SetScreenOrientationAction.setOrientation(this,
				ZLibrary.Instance().OrientationOption.getValue());
		// The mask is FLAG_FULLSCREEN. Passing 0 clears the flag and shows the status bar when
		// ShowStatusBarOption is true; passing the flag hides the status bar when it is false.
		getWindow().setFlags((zlibrary.ShowStatusBarOption.getValue() ? 0
				: WindowManager.LayoutParams.FLAG_FULLSCREEN),
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.more_book_search);
		mHotwordLayout = (LinearLayout) findViewById(R.id.more_book_hotword_layout);
		mHotwordListView = (ListView) findViewById(R.id.more_book_hotword_listview);
		HotwordListAdapter hAdapter = new HotwordListAdapter();
		mHotwordListView.setAdapter(hAdapter);
		mHotwordListView.setOnItemClickListener(hAdapter);

		new GetHotwordTask().execute();

		mXListView = (XListView) findViewById(R.id.more_book_search_listview);
		mXListView.setDivider(getResources().getDrawable(R.color.divider_color));
		mXListView.setDividerHeight(1);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// Each load-more event fetches the page in mPage; once mHasMore is false the event
				// does nothing.
				if (mHasMore)
					new GetDataTask().execute();
			}
		});
		adapter = new SearchListAdapter();
		mXListView.setAdapter(adapter);
		// The first search uses the default mKeyword before the user has typed anything.
		task = new GetDataTask();
		task.execute();

		etKeyword = (EditText) findViewById(R.id.more_book_keyword);
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action triggers a search and is consumed, whatever the actionId.
				doSearchAction();
				return true;
			}
		});
		findViewById(R.id.moresearch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSearchAction();
					}
				});
		Intent intent = new Intent(this, DownloadService.class);
		// binder becomes usable only after onServiceConnected runs, which is why onResume checks
		// isbinded first.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);

	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isbinded = true;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		UMengAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengAgent.onResume(this);
		if (isbinded)
			System.out.println("bbbb " + binder.getDownloadingPkg());
	}

	protected void onStart(){
		super.onStart();
	
	}

	protected void onDestroy(){
		super.onDestroy();
		
		// The binding made in onCreate is released whether or not the service has connected yet.
		unbindService(conn);
	}
	/**
	 * Searches only when the text is non-empty and differs from the current keyword; otherwise it
	 * returns false and nothing changes. A new search hides the keyboard, goes back to page 1,
	 * empties the old results and swaps the hot-word panel for the result list.
	 */
	private boolean doSearchAction() {
		String s = etKeyword.getText().toString();
		if (!s.equals("") && !mKeyword.equals(s)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
			mKeyword = s.trim();
			mPage = 1;
			mBooks.clear();
			new GetDataTask().execute();
			mHotwordLayout.setVisibility(View.GONE);
			mXListView.setVisibility(View.VISIBLE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads mHotwordList on every call, so the list that GetHotwordTask installs appears after
	 * notifyDataSetChanged. Clicking a word fills the keyword box and searches for it.
	 */
	private class HotwordListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return mHotwordList.size();
		}

		@Override
		public String getItem(int position) {
			return mHotwordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(
					R.layout.more_book_hotword_item, null);
			TextView tv = (TextView) v.findViewById(R.id.more_book_search_hotword);
			tv.setText(getItem(position));
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			etKeyword.setText(getItem(position));
			doSearchAction();
		}

	}

	private class GetHotwordTask extends AsyncTask<Void, Void, Void> {

		private HotWordModel hwModel;

		@Override
		protected Void doInBackground(Void... params) {
			// The network fetch and the installed-package scan both run off the UI thread; only
			// onPostExecute touches views.
			hwModel = NetWork.getHotWordModel();
			List<PackageInfo> packs = getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo pi : packs) {
				pkgSet.add(pi.applicationInfo.packageName);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A failed fetch (null model) leaves the hot-word list as it was.
			if (hwModel != null) {
				mHotwordList = hwModel.getData();
				((BaseAdapter) mHotwordListView.getAdapter())
						.notifyDataSetChanged();
			}
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		private BookListModel bookList;
		private ProgressDialog loadingProgress;

		@Override
		protected void onPreExecute() {
			loadingProgress = ProgressDialog.show(BookSearchActivity.this,
					"请稍等...", "获取数据中...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mKeyword != null && !mKeyword.equals(""))
				bookList = NetWork.getSearchBookModel(mKeyword, mPage++);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (loadingProgress != null) {
				loadingProgress.dismiss();
			}
			if (bookList != null && bookList.getData() != null) {
				mBooks.addAll(bookList.getData());
				adapter.notifyDataSetChanged();
				// Fewer than 10 books counts as the last page, so 7 books sets mHasMore false; a
				// null result or null data does the same.
				if (bookList.getData().size() < 10) {
					mHasMore = false;
				} else {
					mHasMore = true;
				}
			} else {
				mHasMore = false;
			}
			// Ends the load-more state and shows or hides pull-to-load according to mHasMore.
			mXListView.stopLoadMore();
			mXListView.setPullLoadEnable(mHasMore);

		}
	}

	/**
	 * Rows are found by the Integer tag that getView sets to their position; if no such row is in
	 * the list, the image is dropped. A null drawable or an error shows the default cover.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, Drawable drawable) {
			View view = mXListView.findViewWithTag(position);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.imageView_item);
				if (drawable != null)
					iv.setBackgroundDrawable(drawable);
				else
					iv.setBackgroundResource(R.drawable.defaultbook);
			}
		}

		@Override
		public void onError(Integer position) {
			View view = mXListView.findViewWithTag(position);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.imageView_item);
				iv.setBackgroundResource(R.drawable.defaultbook);
			}
		}
	};

	private class SearchListAdapter extends BaseAdapter {
		private SyncImageLoader mSyncImageLoader = new SyncImageLoader();

		@Override
		public int getCount() {

			return mBooks.size();
		}

		@Override
		public BookMasterModel getItem(int position) {
			return mBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, and it is
			// tagged with its position so image callbacks can find it.
			final View view = getLayoutInflater().inflate(R.layout.item, null);
			view.setTag(position);
			final BookMasterModel book = getItem(position);
			ImageView iv = (ImageView) view
					.findViewById(R.id.imageView_item);
			TextView sItemTitle = (TextView) view
					.findViewById(R.id.textView_title);
			TextView sItemInfo = (TextView) view
					.findViewById(R.id.textView_intro);
			TextView sItemcount = (TextView) view
					.findViewById(R.id.downloadcount);
			TextView sItemtype = (TextView) view.findViewById(R.id.type);
			TextView sItemsize = (TextView) view.findViewById(R.id.size);
			final TextView sItemdownload = (TextView) view
					.findViewById(R.id.download);

			sItemTitle.setText(book.getName());
			sItemsize.setText("书籍大小: " + book.getSize());
			sItemcount.setText("下载次数: " + book.getDownload());
			sItemtype.setText("标签: " + book.getTag());
			sItemInfo.setText(book.getDesc());
			// Installed state wins. Installed rows get no click listener; other rows show cancel
			// if their package is in downloadList and download otherwise.
			if (pkgSet.contains(book.getPkg())) {
				sItemdownload.setBackgroundResource(R.drawable.downloaded);
				sItemdownload.setText("已安装");
			} else {
				if (downloadList.contains(book.getPkg())) {
					sItemdownload.setBackgroundResource(R.drawable.downloading);
					sItemdownload.setText("取消下载");
				} else {
					sItemdownload.setText("下载");
				}
				sItemdownload.setOnClickListener(new View.OnClickListener() {
					// Row toggle, started from downloadList: false means the next click starts a
					// download, true means it cancels.
					boolean bDel = downloadList.contains(book.getPkg());

					@Override
					public void onClick(View v) {
						int id = (int) (new Date().getTime() % 1000000);
						Intent intent = new Intent(BookSearchActivity.this,
								DownloadService.class);
						intent.putExtra("pkg", book.getPkg());
						intent.putExtra("name", book.getName());
						intent.putExtra("url", book.getFile());
						// Carries bDel, so the service receives whether this click is a cancel
						// (true) or a start (false) for pkg.
						intent.putExtra("remove", bDel);
						startService(intent);
						if (bDel) {
							sItemdownload.setBackgroundResource(R.drawable.download);
							sItemdownload.setText("下载");
							downloadList.remove(book.getPkg());
						} else {
							downloadList.add(book.getPkg());
							ToastUtil.showToast(BookSearchActivity.this,
									book.getName() + "下载中，完成后提示安装");
							sItemdownload
									.setBackgroundResource(R.drawable.downloading);
							sItemdownload.setText("取消下载");
							
						}
						// Flips the toggle so the next click on this row does the opposite action.
						bDel = !bDel;
					}
				});
			}
			// Cover loading is skipped for a null or empty pic URL.
			if(book.getPic()!=null && !book.getPic().equals("")){
			String url = book.getPic();		
            int i = url.lastIndexOf("/");  
            int j = url.lastIndexOf(".");   
	        // The cache name is the part between the last slash and the last dot, e.g.
	        // ".../covers/abc.jpg" gives "abc"; with no dot after the last slash it is the whole
	        // last part.
	        String name = url.substring(i + 1, j > i ? j : url.length());
			mSyncImageLoader.loadImage(position, url, imageLoadListener,
					name);
			}

			return view;
		}

	}

}
