/*
 * First-run page: its one button records that the boot page has been seen and asks the hosting
 * activity to switch to the main page. Back() returns true unconditionally.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.tools.SharedPreferenceManager;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

/**
 * First-run page, shown until its button is tapped once; then page 1 takes over for good.
 */
public class BootFragment extends BaseFragment {
    public BootFragment() {
        super(R.layout.boot);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.go).setOnClickListener(this);
    }

    @Override
    public boolean Back() {
        return true;
    }

    @Override
    public void Click(View v) {
        // onCreateView registers only the go button, and the id check keeps any other click routed
        // to Click from acting.
        if (v.getId() == R.id.go) {
            SharedPreferenceManager.setBoot();
            activityInterface.setPage(StaticManager.Handle_Page_Main, null);
        }
    }
}
