/*
 * Extends ListView with a header and a footer that grow under the finger. While the first row
 * shows, onTouchEvent turns vertical moves into header height; while the last row shows, into
 * footer bottom margin, in both cases dividing the drag by OFFSET_RADIO. On release it decides
 * whether to start a refresh or a load, then shrinks the views back. mPullRefreshing and
 * mPullLoading block repeat requests until the owner calls stopRefresh or stopLoadMore. Every
 * event also goes on to ListView, so ordinary scrolling continues.
 */
package com.dalberen.epart.utils.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.epart.R;

/**
 * ListView with pull-to-refresh: dragging the top of the list down beyond the header's height and
 * releasing calls onRefresh; dragging the bottom of the list up beyond PULL_LOAD_MORE_DELTA and
 * releasing, or tapping the footer, calls onLoadMore. The owner ends them with stopRefresh and
 * stopLoadMore.
 */
public class XListView extends ListView {

	/**
	 * A 90 px drag, for example, grows the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // drag distance / header or footer growth
	/**
	 * Compared with the footer's bottom margin. With OFFSET_RADIO at 1.8, an upward drag of more
	 * than 90 px (50 × 1.8) is needed.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50; // px of footer growth that loads more

	/**
	 * The states are shared by header and footer: NORMAL shows the pull hint, READY the release
	 * hint, and LOADING the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 means no gesture is in progress. onTouchEvent sets it back to -1 on release and seeds it
	 * from the first event of a gesture.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The layout gives the header content a fixed pixel height, which is read here. Pulling beyond
	 * it arms a refresh, and a running refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Makes sure the footer is added only once, even when setAdapter is called again with another
	 * adapter.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The list measures its rows by their content, so the header is a wrapper holding the
		// layout with an explicit height: 0 at rest, growing as it is pulled. The content keeps
		// its fixed height at the bottom.
		mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderView = headerView;
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		setHeaderState(STATE_NORMAL);
		addHeaderView(mHeaderView);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Pull-to-load starts disabled: the footer content is hidden and taps are ignored until
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after the header, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// With isSelectable false the footer is not a list item, so its taps reach only its
			// own click listener.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears mPullLoading, so a new load can start even if an earlier one never
			// got stopLoadMore.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Does nothing unless a refresh is running. Otherwise it returns the header to NORMAL and
	 * collapses it to 0, since resetHeaderHeight now sees mPullRefreshing as false.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * Only the footer state needs resetting, because release has already set the footer margin to
	 * 0.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * A null time empties the line; any other value is shown after the list_view_last_update text.
	 */
	public void setRefreshTime(String time) {
		if (time == null)
			mHeaderTime.setText("");
		else
			mHeaderTime.setText(getContext().getString(R.string.list_view_last_update) + " " + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	/**
	 * Clamps to 0 so an upward drag cannot produce a negative height, which LayoutParams would
	 * read as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
	 */
	private void setHeaderVisibleHeight(int height) {
		if (height < 0)
			height = 0;
		mHeaderContainer.getLayoutParams().height = height;
		mHeaderContainer.requestLayout();
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180° while a release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_NORMAL)
			mHeaderHint.setText("Trascina per aggiornare");
		else if (state == STATE_READY)
			mHeaderHint.setText("Rilascia per aggiornare");
		else
			mHeaderHint.setText(getContext().getString(R.string.wait));
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	/**
	 * Clamped to 0 for the same reason as the header height, so pushing the footer down never
	 * gives a negative margin.
	 */
	private void setFooterBottomMargin(int margin) {
		if (margin < 0)
			margin = 0;
		((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = margin;
		mFooterContent.requestLayout();
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		if (state == STATE_READY)
			mFooterHint.setText("Rilascia per caricare altro");
		else
			mFooterHint.setText("Carica altro");
	}

	/**
	 * Adds the scaled drag to the current height. During a refresh the header still moves, but its
	 * state stays LOADING. For example, a height of 100 with a full header of 120 and a delta of
	 * 30 gives 130, above 120, so the state becomes READY.
	 */
	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderViewHeight)
				setHeaderState(STATE_READY);
			else
				setHeaderState(STATE_NORMAL);
		}
	}

	/**
	 * Back to no header, or to the full header while refreshing.
	 */
	private void resetHeaderHeight() {
		// Suppose the full header is 120 px. During a refresh, a header of 80 px stays as it is,
		// while one of 150 px snaps back to 120. With no refresh running, the header collapses to
		// 0.
		int height = getHeaderVisibleHeight();
		if (height == 0)
			return;
		if (mPullRefreshing && height <= mHeaderViewHeight)
			return;
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	/**
	 * The footer grows through its content's bottom margin. Its state changes only while loading
	 * is enabled and idle. For example, a margin of 40 plus a delta of 15 gives 55, above 50, so
	 * the state becomes READY.
	 */
	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA)
				setFooterState(STATE_READY);
			else
				setFooterState(STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	/**
	 * Reached from a footer tap or a long enough pull. Returning early while a load runs means
	 * onLoadMore fires only once until stopLoadMore.
	 */
	private void startLoadMore() {
		if (mPullLoading)
			return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the reference point when the gesture's first event is not a DOWN.
		if (mLastY == -1)
			mLastY = ev.getRawY();

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A positive deltaY means the finger moves down. Moving from y=400 to y=436 gives
				// 36, so the header grows by 20 px (36 / 1.8).
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header takes the move when the list is at the top and the header is either
				// already showing or being pulled down, so pushing up shrinks a visible header
				// back.
				if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					// at the top: the header follows the finger
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (getLastVisiblePosition() == getCount() - 1 && (getFooterBottomMargin() > 0 || deltaY < 0)) {
					// at the bottom: the footer grows
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			// Every other action, UP and CANCEL included, counts as a release and ends the
			// gesture.
			default:
				mLastY = -1;
				if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
					// A refresh starts only when none is running and the header was pulled past
					// its full height. Setting a listener is optional.
					if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
						mPullRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (mListViewListener != null)
							mListViewListener.onRefresh();
					}
					// Runs in both cases: it holds the full header while a refresh runs, or
					// collapses it otherwise.
					resetHeaderHeight();
				} else if (getLastVisiblePosition() == getCount() - 1 && getFooterBottomMargin() > 0) {
					// Loading needs pull-to-load enabled and a margin above PULL_LOAD_MORE_DELTA.
					// The margin returns to 0 either way.
					if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA)
						startLoadMore();
					setFooterBottomMargin(0);
				}
				break;
		}
		// Passing every event on to ListView keeps scrolling and item clicks working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Receives the pull-to-refresh and load-more requests.
	 */
	public interface IXListViewListener {
		/**
		 * Called from onTouchEvent when a release starts a refresh. The owner must later call
		 * stopRefresh; until then the header stays at full height and no new refresh can start.
		 */
		public void onRefresh();

		/**
		 * Called from a footer tap or a long enough pull. stopLoadMore must follow before another
		 * load can start.
		 */
		public void onLoadMore();
	}
}
