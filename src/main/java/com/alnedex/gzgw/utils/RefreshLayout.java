/*
 * Tracks the vertical finger travel of each gesture in dispatchTouchEvent and checks it both when
 * the finger lifts and on each list scroll. A load therefore starts from a drag that ends at the
 * last row or from a fling that reaches it. isLoading is set before onLoad runs and stays set
 * until the caller clears it, which blocks overlapping loads; a refresh in progress also blocks a
 * load.
 */
package com.alnedex.gzgw.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * SwipeRefreshLayout around a ListView that adds "load more": pulling up while the list shows its
 * last row calls the OnLoadListener once per gesture. The caller ends the load with
 * setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    /**
     * Smallest upward travel, in pixels, that counts as a pull-up; it comes from the system touch
     * slop, so small jitters do not load.
     */
    private final int mTouchSlop;
    /**
     * Raw screen Y where the gesture began. It is zeroed after a load, so the travel check fails
     * until the next ACTION_DOWN.
     */
    private float mYDown;
    private float mLastY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The list is looked up on the first layout only and is the first ListView among the
        // direct children; a ListView nested deeper is not found, so no load fires.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    mListView = (ListView) child;
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = event.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = event.getRawY();
                loadIfWanted();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * Must be called with false when the load finishes; until then no further load starts.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A fling that reaches the last row after an upward pull also loads.
        loadIfWanted();
    }

    private void loadIfWanted() {
        if (mOnLoadListener != null && !isLoading && !isRefreshing() && isAtBottom()
                && mYDown - mLastY >= mTouchSlop) {
            isLoading = true;
            // One load per gesture.
            mYDown = 0;
            mLastY = 0;
            mOnLoadListener.onLoad();
        }
    }

    private boolean isAtBottom() {
        // Only positions are compared, so a last row that is only partly on screen still counts as
        // the bottom.
        return mListView != null && mListView.getAdapter() != null
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }
}
