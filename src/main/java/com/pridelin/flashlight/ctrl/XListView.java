/*
 * Grows the header or footer by the finger's movement on ACTION_MOVE, divided by OFFSET_RADIO, and
 * on release decides whether to start a refresh or a load. The header's visible height and the
 * footer's bottom margin hold the pull between touch events. The refreshing and loading flags stop
 * a second refresh or load from starting until stopRefresh or stopLoadMore clears them.
 * headerHeight, kept current by a global-layout listener, is the release threshold for refresh;
 * PULL_LOAD_MORE_DELTA is the one for load.
 */
package com.pridelin.flashlight.ctrl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.flashlight.R;

/**
 * ListView with pull-down to refresh (XListViewHeader) and pull-up or tap on the footer to load
 * more (XListViewFooter). The listener hears when a pull starts, a refresh or a load is asked for;
 * stopRefresh and stopLoadMore end them.
 */
public class XListView extends ListView {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();

		void onPullStart();
	}

	/** Drag resistance: the header and footer move this many times slower than the finger. */
	private static final float OFFSET_RADIO = 1.8f;
	/** The footer's pull (in px) past which releasing loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_READY = 1;
	private static final int FOOTER_LOADING = 2;

	/**
	 * -1 means no position seen yet in this gesture; the first ACTION_MOVE then takes its own y as
	 * the start, giving a delta of 0.
	 */
	private float lastY = -1;
	private XListViewListener listener;

	private XListViewHeader header;
	private View headerContent;
	private View timeLayout;
	private TextView timeView;
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing;

	private XListViewFooter footer;
	private boolean enablePullLoad;
	private boolean loading;
	private boolean footerAdded;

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
		header = new XListViewHeader(context);
		headerContent = header.findViewById(R.id.header_content);
		timeLayout = header.findViewById(R.id.header_time_layout);
		timeView = (TextView) header.findViewById(R.id.header_time);
		// Added before any adapter, the header is row 0, which is why the pull checks
		// getFirstVisiblePosition() == 0.
		addHeaderView(header);
		footer = new XListViewFooter(context);
		// The footer stays hidden until setPullLoadEnable(true) shows it.
		footer.hide();
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The content's own height: releasing beyond it starts a refresh.
						headerHeight = headerContent.getHeight();
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, as the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE keeps the content's layout height, so headerHeight stays as measured.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Clearing loading here lets startLoadMore run again even if an earlier load was never
			// stopped.
			loading = false;
			footer.show();
			footer.setState(FOOTER_NORMAL);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footer.hide();
			footer.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		// Acts only while refreshing, so a repeated call leaves the header alone.
		if (refreshing) {
			refreshing = false;
			header.setState(XListViewHeader.STATE_NORMAL);
			// With refreshing now false, this closes the header to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(FOOTER_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		timeView.setText(time);
	}

	/** Shows the last refresh time under the header's hint, once one has been set. */
	public void showRefreshTime() {
		// An empty time text keeps the time row hidden.
		if (!TextUtils.isEmpty(timeView.getText())) {
			timeLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updateHeaderHeight(float delta) {
		int before = header.getVisiableHeight();
		header.setVisiableHeight(before + (int) delta);
		// onPullStart fires only when a pull begins from a fully closed header with the finger
		// moving down.
		if (before == 0 && delta > 0 && listener != null) {
			listener.onPullStart();
		}
		if (!refreshing) {
			// With headerHeight 120, a visible height of 100 and a delta of 30, the header turns
			// READY.
			header.setState(before + delta > headerHeight ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned at its first row while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		// While refreshing, the header stays open at the content height; otherwise it closes
		// completely.
		header.setVisiableHeight(refreshing ? headerHeight : 0);
	}

	private void updateFooterHeight(float delta) {
		// The margin never goes below 0: a margin of 10 and a delta of -30 give 0.
		int height = Math.max(0, footer.getBottomMargin() + (int) delta);
		if (!loading) {
			// Past 50 px the footer shows READY, so releasing there loads more.
			footer.setState(height > PULL_LOAD_MORE_DELTA ? FOOTER_READY : FOOTER_NORMAL);
		}
		footer.setBottomMargin(height);
	}

	private void startRefresh() {
		refreshing = true;
		header.setState(XListViewHeader.STATE_REFRESHING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (loading || !enablePullLoad) {
			return;
		}
		loading = true;
		footer.setState(FOOTER_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Header pull needs the top row and either an open header or a downward move, which
			// lets an upward move shrink an open header.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// Negating the delta makes an upward move grow the margin: a deltaY of -36 adds
				// 20.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any action other than DOWN or MOVE, such as UP or CANCEL, ends the gesture here.
			lastY = -1;
			if (header.getVisiableHeight() > 0) {
				// A refresh starts only if none is running and the header was pulled beyond
				// headerHeight; resetHeaderHeight then snaps the header to headerHeight or 0.
				if (!refreshing && header.getVisiableHeight() > headerHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (footer.getBottomMargin() > 0) {
				// startLoadMore itself drops the request while loading or when pull load is off;
				// the margin snaps back to 0 either way.
				if (footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				footer.setBottomMargin(0);
			}
			break;
		}
		// Passing every event on to ListView keeps normal scrolling and clicks working.
		return super.onTouchEvent(ev);
	}
}
