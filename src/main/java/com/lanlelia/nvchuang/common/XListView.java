/*
 * Handles refresh in its own onTouchEvent and load-more in its own scroll callback, both through
 * listener. setHeaderHeight sizes the header and picks its hint, and while refreshing no new pull
 * or load starts. The view registers itself as the ListView's scroll listener and forwards each
 * callback to the one a caller sets.
 */
package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more. A text header grows while the list is pulled
 * down at its top; released beyond READY_DP it shows the loading hint and calls onRefresh. A text
 * footer calls onLoadMore when tapped or when the list is scrolled to its end. stopRefresh and
 * stopLoadMore put header and footer back.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Converted to pixels in init: at density 3 the threshold is 180 px.
     */
    private static final int READY_DP = 60;

    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private TextView headerText, footerText;
    /**
     * refreshing is cleared only through stopRefresh and loading only through stopLoadMore or
     * setPullLoadEnable, so until the caller ends a request the next cannot start.
     */
    private boolean refreshEnabled = true, loadEnabled = true, refreshing, loading;
    private int headerHeight, readyHeight;
    /**
     * -1 marks no gesture in progress; it is reset on up and cancel.
     */
    private float lastY = -1;
    private boolean pulling;
    private String hintNormal = "下拉刷新", hintReady = "松开刷新", hintLoading = "正在加载...";

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        readyHeight = (int) (READY_DP * context.getResources().getDisplayMetrics().density);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, readyHeight / 4, 0, readyHeight / 4);
        footerText.setText("加载更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // super, because this class's setOnScrollListener only stores the caller's listener; this
        // registers the view itself.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            // Turning refresh off also collapses a header left open by a running refresh.
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        loading = false;
        footerText.setText("加载更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * setCanRefresh, setCanLoadMore and the completion and failure methods below only pass through
     * to the setters and stop methods above.
     */
    public void setCanRefresh(boolean enable) {
        setPullRefreshEnable(enable);
    }

    public void setCanLoadMore(boolean enable) {
        setPullLoadEnable(enable);
    }

    /**
     * The header's texts while pulled short of the threshold, pulled past it, and refreshing.
     */
    public void setHeaderHints(String normal, String ready, String loading) {
        hintNormal = normal;
        hintReady = ready;
        hintLoading = loading;
        // Inside this method loading names the String parameter, not the boolean field; the text
        // shown is the new hint matching the current state.
        headerText.setText(refreshing ? loading : headerHeight > readyHeight ? ready : normal);
    }

    public void stopRefresh() {
        // The flag is cleared first so setHeaderHeight writes the normal hint back.
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("加载更多");
    }

    public void completeRefresh() {
        stopRefresh();
    }

    public void finishRefresh() {
        stopRefresh();
    }

    public void finishLoadMore() {
        stopLoadMore();
    }

    /** Ends a refresh or load-more whose request failed. */
    public void refreshFailed() {
        stopRefresh();
        stopLoadMore();
    }

    public void stopRefreshOnError() {
        refreshFailed();
    }

    public void stopRefreshOnFailure() {
        refreshFailed();
    }

    public void stopRefreshWithError() {
        refreshFailed();
    }

    private void setHeaderHeight(int height) {
        // Negative heights, from pushing back up past closed, are clamped to 0.
        headerHeight = Math.max(height, 0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        lp.height = headerHeight;
        headerText.setLayoutParams(lp);
        // While refreshing the loading hint stays, even as the height changes.
        if (!refreshing) {
            headerText.setText(headerHeight > readyHeight ? hintReady : hintNormal);
        }
    }

    private void startLoadMore() {
        // No load-more while one runs, while a refresh runs, or with no listener to call.
        if (loadEnabled && !loading && !refreshing && listener != null) {
            loading = true;
            footerText.setText(hintLoading);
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
                    // A move with no recorded start counts from here, so its dy is 0.
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pull only at the top; an open header follows the finger both ways, a closed one
                // opens only downward. A downward dy of 40 px adds 20 px.
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || dy > 0)) {
                    // Half the finger's travel, so the header trails the pull.
                    setHeaderHeight(headerHeight + (int) (dy / 2));
                    // Keeps the list pinned to its first row while the header resizes.
                    setSelection(0);
                    pulling = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Past the threshold a release starts a refresh: at density 3 a 240 px header
                // snaps back to 180 px and shows the loading hint.
                if (headerHeight > readyHeight && !refreshing) {
                    // Set before setHeaderHeight so that call leaves the hint alone for the
                    // loading text.
                    refreshing = true;
                    setHeaderHeight(readyHeight);
                    headerText.setText(hintLoading);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing && headerHeight > 0) {
                    setHeaderHeight(0);
                }
                if (pulling) {
                    // The list saw no moves, so it must not take the release for a tap.
                    pulling = false;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored only; the ListView keeps this view as its listener and the callbacks below
        // forward.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when scrolling stops with the last entry, the footer, in view, and only if there
        // is a row besides header and footer; with those two alone getCount is 2 and nothing
        // loads.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
