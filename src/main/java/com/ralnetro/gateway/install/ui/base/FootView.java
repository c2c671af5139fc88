/*
 * Footer label for a pull-to-refresh frame from the in.srain.cube ptr library. The frame calls the
 * PtrUIHandler callbacks as a load-more gesture moves through its stages, and each callback
 * rewrites the single TextView inflated from list_foot. The label switches between two fixed
 * strings: the release-to-load-more prompt and a second label shown while loading. Which one shows
 * depends on the stage and on whether the frame is in pull-to-refresh mode. initViews must run
 * before any callback, since every callback writes through mTitleTextView.
 */
package com.ralnetro.gateway.install.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.R;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class FootView extends FrameLayout implements PtrUIHandler {
    protected TextView mTitleTextView;

    public FootView(Context context) {
        super(context);
        initViews(null);
    }

    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public FootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    protected void initViews(AttributeSet attrs) {
        // The returned TypedArray is not read, only recycled, so this call has no effect on the
        // label.
        getContext().obtainStyledAttributes(attrs, R.styleable.PtrClassicHeader, 0, 0).recycle();
        // Inflating with this as root attaches list_foot to the footer, so findViewById searches
        // the inflated tree; loadtext must exist in that layout for the later setText calls to
        // work.
        mTitleTextView = LayoutInflater.from(getContext())
                .inflate(com.ralnetro.gateway.install.R.layout.list_foot, this)
                .findViewById(com.ralnetro.gateway.install.R.id.loadtext);
        resetView();
    }

    private void resetView() {
        mTitleTextView.setText("松开载入更多");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // In pull-to-refresh mode loading starts without a release, so the loading label shows at
        // once; otherwise the release prompt shows. Frames set up by RefreshFragment turn
        // pull-to-refresh off and take the else branch.
        if (frame.isPullToRefresh()) {
            mTitleTextView.setText("智防助手");
        } else {
            mTitleTextView.setText("松开载入更多");
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mTitleTextView.setText("智防助手");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Acts only when the position crosses the refresh offset between two updates. With offset
        // 100, last 120 and current 90, the footer moved back below the offset and the first
        // branch runs; last 90 and current 110 runs the second. Either branch changes the text
        // only while the user still touches and the status is PTR_STATUS_PREPARE.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromBottomUnderTouch(frame);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromTopUnderTouch(frame);
            }
        }
    }

    private void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        if (!frame.isPullToRefresh()) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText("松开载入更多");
        }
    }

    private void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        mTitleTextView.setVisibility(View.VISIBLE);
        if (frame.isPullToRefresh()) {
            mTitleTextView.setText("松开载入更多");
        } else {
            mTitleTextView.setText("智防助手");
        }
    }

}
