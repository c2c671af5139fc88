/*
 * Base for list screens that pair a ListView with a separate pull-to-refresh empty state,
 * switching between the view1 container and the empty layout by whether there is data. The
 * constructor takes the page layout and the layout shown when empty. onCreateView inflates the
 * empty layout into the scroll view inside the refresh2 frame. onViewCreated then gives that frame
 * the same header, footer and handler as the main refresh layout.
 */
package com.ralnetro.gateway.install.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ralnetro.gateway.install.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ListFragment extends RefreshFragment {

    public List list = new ArrayList<>();
    public int page = 0;
    public int screenSize = 10;

    public ListView listView;
    private int emptyid;
    public PtrClassicFrameLayout empty;
    public View view1;


    public ListFragment(int resid, int emptyid) {
        super(resid);
        this.emptyid = emptyid;
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(view, inflater, container, savedInstanceState);
        listView = view.findViewById(R.id.list);
        empty = view.findViewById(R.id.refresh2);
        ScrollView scrollView = empty.findViewById(R.id.scrollView);
        scrollView.addView(inflater.inflate(emptyid, null));
        view1 = view.findViewById(R.id.view1);
        checkEmptyView(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated has already set up refreshLayout; this call repeats the setup on the
        // empty-state frame so pulls there also reach pd2.
        initListView(empty);

    }

    public void checkEmptyView(BaseAdapter adapter) {
        // && binds before ||, so content shows when a non-null adapter has items or list has
        // entries. The null call from onCreateView decides by list size alone: an empty list shows
        // the empty layout.
        if (adapter != null && !adapter.isEmpty() || list.size() != 0) {
            view1.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            view1.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

}
