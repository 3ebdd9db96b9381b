/*
 * Shows the open book's table of contents as a tree list, taking the tree and the reading position
 * from the FBReaderApp instance. The current TOC element is marked with an icon. Running an item
 * the base tree adapter does not handle closes the screen and moves the book view to that item's
 * paragraph. A panel button closes this screen and opens the bookmark screen.
 */
package com.branerio.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branerio.base.GlobalFunction;
import com.branerio.base.UMengAgent;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import org.geometerplus.android.fbreader.SetScreenOrientationAction;
import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class BookTOCActivity extends ListActivity {

	public ListView mListView;
	private ZLTree<?> mySelectedItem;
	private TOCAdapter myAdapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Catch unhandled exceptions
		Thread
		.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		// Must precede setContentView, as must the fullscreen flags that follow.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final ZLAndroidLibrary zlibrary = (ZLAndroidLibrary) ZLibrary.Instance();
		SetScreenOrientationAction.setOrientation(this, ZLibrary.Instance().OrientationOption.getValue());
		getWindow().setFlags(
		(zlibrary.ShowStatusBarOption.getValue() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN),
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.toc_main);

		// mListView must be set before TOCAdapter is built, because its constructor passes
		// mListView to the base adapter.
		mListView = getListView();

		mListView.setFastScrollEnabled(true);
		FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
		final TOCTree root = fbreader.Model.TOCTree;
		myAdapter = new TOCAdapter(root);
		final ZLTextWordCursor cursor = fbreader.BookTextView.getStartCursor();
		int index = cursor.getParagraphIndex();
		if (cursor.isEndOfParagraph()) {
			++index;
		}
		// The same element is selected in the adapter and stored in mySelectedItem, which getView
		// compares by identity to place the marker icon.
		final TOCTree treeToSelect = fbreader.getCurrentTOCElement();
		myAdapter.selectItem(treeToSelect);
		mySelectedItem = treeToSelect;
		
		ImageButton mPanelFav = (ImageButton) findViewById(R.id.panel_fav);
		mPanelFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				GlobalFunction.startBookmarkActivity(BookTOCActivity.this);
				
			}
		});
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
	}

	private final class TOCAdapter extends ZLTreeAdapter {

		TOCAdapter(TOCTree root) {
			super(mListView, root);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View view;
			// Reuses a recycled row when one is given. Icon visibility is set on every call, so a
			// reused row never keeps another item's marker.
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_item, parent, false);
			}

			final TOCTree tree = (TOCTree) getItem(position);
			TextView text = (TextView) view.findViewById(R.id.toc_item_text);
			ImageView icon = (ImageView) view.findViewById(R.id.toc_tree_item_icon);
			text.setText(tree.getText());
			if (tree == mySelectedItem) {
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}

			return view;
		}

		/**
		 * Only items with a reference navigate: this closes the screen, adds an invisible
		 * bookmark, jumps to the start of the referenced paragraph and shows the book view. Items
		 * without a reference do nothing.
		 */
		void openBookText(TOCTree tree) {
			TOCTree.Reference reference = tree.getReference();
			if (reference != null) {
				finish();
				FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
				fbreader.addInvisibleBookmark();
				fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
				fbreader.showBookTextView();
				return;
			}
		}

		@Override
		protected boolean runTreeItem(ZLTree<?> tree) {
			// When the base runTreeItem returns false, the item is opened as book text; in either
			// case the item is reported as handled.
			if (!super.runTreeItem(tree)) {
				openBookText((TOCTree) tree);
			}
			return true;
		}

	}
}
