/*
 * Startup splash. While its view is created it restores the saved user session, phone,
 * certification level and login flag, plus the HTTP session id, from StaticManager.sp. Five
 * seconds after the view exists it opens the main page. The HTTP session id read here is the one
 * LoginFragment saves under sessionid after a login.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.ui.base.BaseFragment;
import com.ralnetro.gateway.install.ui.ins.ActivityInterface;

public class LodingFragment extends BaseFragment {

    public LodingFragment(){
        super(R.layout.loding);
    }

    @Override
    public boolean Back() {
        // Returns true for every back press, as LoginFragment does.
        return true;
    }

    @Nullable
    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keys that are missing fall back to an empty string, or to 0 for certification.
        StaticManager.user.setSession(StaticManager.sp.getString("session",""));
        StaticManager.user.setPhone(StaticManager.sp.getString("phone",""));
        StaticManager.user.setCertification(StaticManager.sp.getInt("certification",0));
        StaticManager.user.setLogin(StaticManager.sp.getBoolean("login"));
        HttpUtils.session=StaticManager.sp.getString("sessionid","");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Schedules message 0 for 5000 ms from now on the uptime clock, which does not advance
        // during deep sleep.
        handler.sendEmptyMessageAtTime(0,SystemClock.uptimeMillis()+5000);
    }

    @Override
    public void onDestroyView() {
        // A splash that is gone before its 5 seconds opens no page; a new view posts its own.
        handler.removeMessages(0);
        super.onDestroyView();
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Reads the activity again when the message is delivered, so the page switch uses the
            // activity the fragment is attached to at that moment.
            activityInterface=(ActivityInterface) getActivity();
            activityInterface.setPage(StaticManager.Handle_Page_Main,null);
        }
    };

}
