/*
 * A ListView with a pull-down header for refreshing and a footer for loading more. Both are hidden
 * by a negative top padding equal to their measured height. Touch moves drive a three-state
 * machine that moves the header and swaps its text and arrow animation. Releasing past the
 * threshold calls onRefresh. Reaching the last row when scrolling stops or flings reveals the
 * footer and calls onLoadMoring. The owner must then call onRefreshFinish, because no new refresh
 * or load starts until it does.
 */
package com.teltazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltazo.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底部加载更多的列表。位置 0 是刷新头
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_DOWN = 0; // 下拉刷新
	private static final int RELEASE_REFRESH = 1; // 松开刷新
	private static final int REFRESHING = 2; // 正在刷新

	private View headerView, footerView;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView stateText, timeText;
	private int headerHeight, footerHeight;
	/**
	 * -1 means no press is recorded. ACTION_MOVE then takes its own position as the start, for
	 * gestures whose down event this method did not receive.
	 */
	private int downY = -1;
	private int currentState = PULL_DOWN;
	private boolean isLoadingMore = false;
	private RotateAnimation upAnimation, downAnimation;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = View.inflate(context, R.layout.activity_listview_refresh_header, null);
		arrow = (ImageView) headerView.findViewById(R.id.iv_listview_header_down_arrow);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header_progress);
		stateText = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		timeText = (TextView) headerView.findViewById(R.id.tv_listview_header_last_update_time);
		timeText.setText("最后刷新时间: " + getLastUpdateTime());
		// measure(0, 0) passes UNSPECIFIED specs, which gives the header its natural height before
		// it is attached.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// Padding of minus the header's height pushes its content above the top, hiding it while
		// it keeps list position 0.
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView);

		footerView = View.inflate(context, R.layout.activity_listview_refresh_footer, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);

		// upAnimation turns the arrow from 0 to -180 degrees about its centre, and downAnimation
		// continues from -180 to -360. fillAfter keeps the final angle between animations.
		upAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setDuration(500);
		upAnimation.setFillAfter(true);
		downAnimation = new RotateAnimation(-180f, -360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setDuration(500);
		downAnimation.setFillAfter(true);
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY == -1) {
				downY = (int) ev.getY();
			}
			if (currentState == REFRESHING) {
				break;
			}
			// The header follows half the finger travel. With a 100-pixel header, moving 200
			// pixels down gives -100 + 100 = 0, the point where a release starts a refresh.
			int paddingTop = -headerHeight + ((int) ev.getY() - downY) / 2;
			// The move is consumed only when the header row is the first visible row and the pull
			// is downward. Otherwise the list scrolls normally.
			if (getFirstVisiblePosition() == 0 && paddingTop > -headerHeight) {
				// The state changes only when zero is crossed, so each arrow animation runs once
				// per crossing rather than on every move.
				if (paddingTop > 0 && currentState == PULL_DOWN) {
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
					currentState = PULL_DOWN;
					refreshHeaderView();
				}
				headerView.setPadding(0, paddingTop, 0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			// Released before the header was fully shown: hide it again and stay idle.
			if (currentState == PULL_DOWN) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			} else if (currentState == RELEASE_REFRESH) {
				// Keeps the header fully open while the refresh runs.
				headerView.setPadding(0, 0, 0, 0);
				currentState = REFRESHING;
				refreshHeaderView();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderView() {
		switch (currentState) {
		case PULL_DOWN:
			stateText.setText("下拉刷新");
			arrow.startAnimation(downAnimation);
			break;
		case RELEASE_REFRESH:
			stateText.setText("松开刷新");
			arrow.startAnimation(upAnimation);
			break;
		case REFRESHING:
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			stateText.setText("正在刷新中...");
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so getCount()-1 is the footer. Loading
		// starts when the footer is the last visible position and no load is already running.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& getLastVisiblePosition() == getCount() - 1 && !isLoadingMore) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Scrolls to the end so the revealed footer is in view.
			setSelection(getCount());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadMoring();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新或加载更多完成后调用，收起头或脚
	 */
	public void onRefreshFinish() {
		// isLoadingMore decides which part collapses. If a refresh finishes while a load is
		// running, only the footer collapses and the header stays in the refreshing state.
		if (isLoadingMore) {
			isLoadingMore = false;
			footerView.setPadding(0, -footerHeight, 0, 0);
		} else {
			headerView.setPadding(0, -headerHeight, 0, 0);
			currentState = PULL_DOWN;
			// Brings the arrow back and hides the progress bar, undoing what the refreshing state
			// set.
			progressBar.setVisibility(View.INVISIBLE);
			arrow.setVisibility(View.VISIBLE);
			stateText.setText("下拉刷新");
			timeText.setText("最后刷新时间: " + getLastUpdateTime());
		}
	}

	private String getLastUpdateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		public void onRefresh();

		/** 加载更多 */
		public void onLoadMoring();
	}
}
