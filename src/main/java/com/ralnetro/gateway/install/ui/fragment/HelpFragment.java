/*
 * Shows the help page, with a back button in the title bar that returns to the previous page.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

public class HelpFragment extends BaseFragment {
    public HelpFragment(){
        super(R.layout.help);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title.setText("使用帮助");
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }
}
