/*
 * Shows a full-screen exit popup over the reader and fills its grid with a list of recommended
 * books. run first loads the list with a blocking call (flag true), opens the popup, then starts a
 * background task that fetches again (flag false). That second result is used only if the first
 * left the list empty. PopupGridAdapter draws one tile per book plus a trailing "more books" tile,
 * and cover images arrive later through imageLoadListener, which finds each tile by its position
 * tag.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branerio.activity.SyncImageLoader;
import com.branerio.base.GlobalConfig;
import com.branerio.base.GlobalFunction;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.model.BookListModel;
import com.branerio.model.BookListModel.BookMasterModel;
import com.branerio.net.NetWork;
import com.branerio.service.DownloadService;
import com.branerio.util.ToastUtil;

import java.util.ArrayList;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowCancelCustomAction extends FBAndroidAction {

	public static boolean firstClick = true;
	public static boolean doubleClicked = false;

	ShowCancelCustomAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	private ArrayList<BookMasterModel> books = new ArrayList<BookMasterModel>();
	private PopupGridAdapter adapter;
	private GridView mGridView;
	private boolean isConnect = true;

	/**
	 * Message code 2 sets firstClick back to true so a later click counts as a first click again,
	 * and other codes are ignored; nothing in this class sends messages to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				firstClick = true;
				break;
			default:
				break;
			}
		}

	};
	private int mDownloadIndex = 2000;

	@Override
	protected void run(Object... params) {
		// This call runs on the calling thread before the popup appears, so the popup waits for
		// it.
		BookListModel bookList = NetWork.getBackAdsBookModel(true);
		if (bookList != null && bookList.getData() != null) {
			books.clear();
			// The list returned by getData replaces the field outright, so the earlier clear only
			// empties the old list.
			books = bookList.getData();
		}
		adapter = new PopupGridAdapter();
		showPopup();
		new GetDataTask().execute();

	}

	private void showPopup() {
		View view;
		// The grid is used only when the device is online and the config flag allows it, and
		// mGridView is assigned only on this path.
		if (GlobalFunction.isNetConnect(BaseActivity)
				&& GlobalConfig.gcShowMoreBook) {
			view = BaseActivity.getLayoutInflater().inflate(
					R.layout.exit_popup, null, false);
			mGridView = (GridView) view.findViewById(R.id.exit_popup_gridview);
			mGridView.setAdapter(adapter);

		} else {
			view = BaseActivity.getLayoutInflater().inflate(
					R.layout.exit_popup_without_net, null, false);
		}

		// The popup fills the screen and is focusable, so it takes input until one of the two
		// buttons dismisses it.
		final PopupWindow popup = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		view.findViewById(R.id.exit_popup_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
		view.findViewById(R.id.exit_popup_quit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						Reader.closeWindow();
					}
				});
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		private BookListModel bookList;

		@Override
		protected Void doInBackground(Void... params) {
			bookList = NetWork.getBackAdsBookModel(false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (bookList != null && bookList.getData() != null) {
				// The background result fills in only when the first load gave nothing, so a list
				// the user already sees is never swapped out.
				if (books.size() == 0) {
					books = bookList.getData();
					adapter.notifyDataSetChanged();
				}

			}
		}

	}

	private class PopupGridAdapter extends BaseAdapter {
		SyncImageLoader msyncImageLoader = new SyncImageLoader();

		@Override
		public int getCount() {
			// The extra slot is the "more books" tile; with 3 books, positions 0–2 are books and
			// position 3 is that tile.
			return books.size() + 1;
		}

		@Override
		public BookMasterModel getItem(int position) {
			// Returns null for the trailing tile's position, which getView never passes here
			// because it handles that position first.
			return position < books.size() ? books.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position == books.size()) {
				view = BaseActivity.getLayoutInflater().inflate(R.layout.exit_popup_grid_morebook,
						null, false);
				ImageView iv = (ImageView) view.findViewById(R.id.exit_popup_grid_item_image);
				iv.setBackgroundResource(R.drawable.defaultbook);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GlobalFunction.startMoreBookActivity(BaseActivity, false);
						
					}
				});
			} else {
				view = BaseActivity.getLayoutInflater().inflate(R.layout.exit_popup_grid_items,
						null, false);
				final BookMasterModel book = getItem(position);
				if (book.getPic() != null && !book.getPic().equals("")) {
					String url = book.getPic();
					int i = url.lastIndexOf("/");
					int j = url.lastIndexOf(".");
					String name = url.substring(i + 1, j > i ? j : url.length());
					msyncImageLoader.loadImage(position, url,
							imageLoadListener, name);
				}
				TextView tvName = (TextView) view.findViewById(R.id.exit_popup_grid_item_name);
				tvName.setText(book.getName());
				TextView tvSize = (TextView) view.findViewById(R.id.exit_popup_grid_item_size);
				tvSize.setText(book.getSize());
				ImageView iv = (ImageView) view.findViewById(R.id.exit_popup_grid_item_image);
				iv.setBackgroundResource(R.drawable.defaultbook);
				// Tapping a cover starts DownloadService with the package, name and file URL as
				// extras, then shows a toast naming the book.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BaseActivity,
								DownloadService.class);
						intent.putExtra("pkg", book.getPkg());
						intent.putExtra("name", book.getName());
						intent.putExtra("url", book.getFile());
						BaseActivity.startService(intent);
						ToastUtil.showToast(BaseActivity, book.getName()
								+ "下载中，完成后提示安装");
					}
				});
				
			}

			// This tag lets imageLoadListener find the tile with findViewWithTag when an image
			// load for this position finishes.
			view.setTag(position);
			return view;
		}
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer index, Drawable drawable) {
			// If no tile in the grid still carries this position's tag, the lookup returns null
			// and the result is dropped.
			View view = mGridView.findViewWithTag(index);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.exit_popup_grid_item_image);
				if (drawable != null) {
					// A successful load with a null drawable falls back to the default cover, the
					// same as onError.
					iv.setBackgroundDrawable(drawable);
				} else {
					iv.setBackgroundResource(R.drawable.defaultbook);
				}
			}
		}

		@Override
		public void onError(Integer index) {
			View view = mGridView.findViewWithTag(index);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.exit_popup_grid_item_image);
				iv.setBackgroundResource(R.drawable.defaultbook);
			}
		}
	};

}
