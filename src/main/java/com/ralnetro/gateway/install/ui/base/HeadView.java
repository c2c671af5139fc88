package com.ralnetro.gateway.install.ui.base;

import android.content.Context;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Header indicator for a PtrFrameLayout: FootView's label, with the pull-down texts.
 */
public class HeadView extends FootView {

    public HeadView(Context context) {
        super(context);
        onUIReset(null);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mTitleTextView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mTitleTextView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mTitleTextView.setText("正在刷新...");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The label turns to "release" once the drag passes the refresh offset, and back below it.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            boolean past = ptrIndicator.getCurrentPosY() >= frame.getOffsetToRefresh();
            mTitleTextView.setText(past ? "松开刷新" : "下拉刷新");
        }
    }
}
