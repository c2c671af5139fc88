/*
 * Wires a PtrClassicFrameLayout with a HeadView header and a FootView footer, and routes its
 * refresh and load-more events into two overridable hooks, LoadRefreshBegin and LoadMoreBegin,
 * which subclasses fill in. onCreateView finds the ivw_refresh frame and onViewCreated passes it
 * to initListView, so the layout must contain that id. isHead and isFoot can change at any time,
 * because pd2 reads them on each gesture check.
 */
package com.ralnetro.gateway.install.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetro.gateway.install.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class RefreshFragment extends BaseFragment {
    public PtrClassicFrameLayout refreshLayout;

    /**
     * isFoot gates load more and isHead gates refresh in pd2.
     */
    public boolean isHead = true;
    public boolean isFoot = true;

    public RefreshFragment(int resid) {
        super(resid);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.ivw_refresh);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView(refreshLayout);
    }

    /**
     * Each view is registered twice: as the frame's header or footer, and as a PtrUIHandler, which
     * is how it receives the stage callbacks that change its text. With pull-to-refresh off,
     * refresh and load more start only on release, and the header stays visible while refreshing.
     */
    public void initListView(PtrClassicFrameLayout refreshLayout) {
        final HeadView headView = new HeadView(getActivity());
        refreshLayout.setHeaderView(headView);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.addPtrUIHandler(headView);
        final FootView footView = new FootView(getActivity());
        refreshLayout.setFooterView(footView);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.addPtrUIHandler(footView);
        refreshLayout.setPtrHandler(pd2);
    }

    /**
     * Handler installed by initListView; when the matching flag is set it falls back to the
     * default scroll checks of PtrDefaultHandler2.
     */
    public PtrDefaultHandler2 pd2 = new PtrDefaultHandler2() {
        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {

            // When isFoot is false load more is refused regardless of scroll position.
            return isFoot ? super.checkCanDoLoadMore(frame, content, footer) : false;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return isHead ? super.checkCanDoRefresh(frame, content, header) : false;
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            LoadMoreBegin(frame);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {

            LoadRefreshBegin(frame);
        }


    };

    public void LoadMoreBegin(PtrFrameLayout frame) {
    }

    public void LoadRefreshBegin(PtrFrameLayout frame) {
    }


    /**
     * Refresh-only handler forwarding to the same LoadRefreshBegin hook; initListView installs
     * pd2, not this one.
     */
    public PtrDefaultHandler pd = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
            LoadRefreshBegin(ptrFrameLayout);
        }
    };

    public abstract void refresh();

}
