/*
 * Shows an error page whose retry button resends a stored JSON request string through HttpUtils
 * and hands the response back to the previous page. The request text comes only from the
 * one-argument constructor; with the no-argument constructor it stays null and retry does nothing.
 * HttpUtils reports back to this fragment, and handleReq passes the response as a string to
 * activityInterface.back.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import org.json.JSONObject;

public class ErrorFragment extends BaseFragment {
    private String json;
    public ErrorFragment() {
        super(R.layout.error);
    }

    @SuppressLint("ValidFragment")
    public ErrorFragment(String json) {
        this();
        this.json = json;
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title.setText("出错!");
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        view.findViewById(R.id.restar).setOnClickListener(this);
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }

    @Override
    public void Click(View v) {
        if (v.getId() == R.id.restar ) {
            if (!TextUtils.isEmpty(json)) {
                // A loading dialog shows while the same request is posted again, with this
                // fragment as the callback.
                showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "重新请求中", null, null, -1);
                HttpUtils.httpPost(json, this);
            }
        }
    }

    @Override
    public void handleReq(JSONObject json) {
        activityInterface.back(json.toString());
    }
}
