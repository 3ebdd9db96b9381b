/*
 * A ListView with a footer that asks its IXListViewListener for more rows. Tapping the footer, or
 * the list coming to rest with its last row visible, starts a load. Starting a load shows the
 * progress bar and hides the hint. The class sets its own scroll listener on the superclass to
 * track scroll state and footer text. It forwards every event to the listener given through
 * setOnScrollListener. Loading stays off until setPullLoadEnable(true), and mPullLoading keeps a
 * second load from starting before stopLoadMore().
 */
package com.branerio.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

/**
 * A list with a footer that asks for more rows when it is tapped or when the list is scrolled to
 * its end. The progress bar shows until stopLoadMore().
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore; while set, scrolling leaves the hint alone and
	 * new starts are ignored.
	 */
	private boolean mPullLoading;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Whether the hint reads the ready text; showReady compares against it so the text is only set
	 * when it changes.
	 */
	private boolean mReady;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// Hides the footer content until a caller enables loading. The footer view itself stays in
		// the list, so getCount still counts it.
		setPullLoadEnable(false);
		// Set on super because this class overrides setOnScrollListener to keep the caller's
		// listener instead.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				if (scrollState == SCROLL_STATE_IDLE) {
					showReady(false);
					// getCount includes the footer, so this holds when the footer is the last
					// visible row. Example: 10 rows plus the footer give getCount 11, and the last
					// visible position must be 10.
					if (getLastVisiblePosition() == getCount() - 1) {
						startLoadMore();
					}
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// while the user scrolls at the end, the hint says that letting go loads more
				if (!mPullLoading) {
					showReady(mScrollState != SCROLL_STATE_IDLE
							&& firstVisibleItem + visibleItemCount >= totalItemCount);
				}
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Disabling also stops footer taps and idle scrolls from starting a load, since startLoadMore
	 * checks mEnablePullLoad.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Callers must call this once their load ends; until then no new load can start. It also
	 * resets the ready flag and the hint text directly.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mReady = false;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterHint.setVisibility(View.VISIBLE);
	}

	private void showReady(boolean ready) {
		if (ready != mReady) {
			mReady = ready;
			mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * Does nothing when loading is disabled or already running. State is set before the listener
	 * is called, so a listener that calls stopLoadMore synchronously leaves the footer reset.
	 */
	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.GONE);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}
}
