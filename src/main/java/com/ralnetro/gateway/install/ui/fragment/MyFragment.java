/*
 * Personal-centre screen. On each resume it requests "personal_center", and handleReq fills the
 * name, a masked phone, a masked ID number and two counters. Row clicks open other pages through
 * activityInterface. The exit row asks for confirmation, and DIALOG_COMFIRM then clears the shared
 * login state and goes to the login page.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import org.json.JSONObject;

public class MyFragment extends BaseFragment {
    public MyFragment() {
        super(R.layout.mypage);
    }

    TextView name,phone,card,num,user_num;

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title.setText("个人中心");
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        name = view.findViewById(R.id.name);
        phone = view.findViewById(R.id.phone);
        card = view.findViewById(R.id.card);
        num = view.findViewById(R.id.wgnum);
        user_num = view.findViewById(R.id.zrrnum);
        view.findViewById(R.id.wg).setOnClickListener(this);
        view.findViewById(R.id.lszrr).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.fankui).setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the data is fetched again each time the page becomes visible.
        putAllReq("personal_center");
    }

    @Override
    public void Click(View v) {
        // Each row id maps to one page constant; exit only opens a yes/no dialog, and logging out
        // happens in DIALOG_COMFIRM.
        switch (v.getId()){
            case R.id.wg:
                activityInterface.setPage(StaticManager.Handle_Page_Data,null);
                break;
            case R.id.lszrr:
                activityInterface.setPage(StaticManager.Handle_Page_Lszrr,null);
                break;
            case R.id.help:
                activityInterface.setPage(StaticManager.Handle_Page_Help,null);
                break;
            case R.id.fankui:
                activityInterface.setPage(StaticManager.Handle_Page_Fankui,null);
                break;
            case R.id.exit:
                showDialog(StaticManager.Dialog_Type_Msg_YN,null,"是否退出登录?",null,null,-1);
                break;
        }
    }

    @Override
    public void DIALOG_COMFIRM() {
        // The shared user object is reset in place: logged out, session and phone emptied,
        // certification set back to 0, before the login page is shown.
        StaticManager.user.setLogin(false);
        StaticManager.user.setSession("");
        StaticManager.user.setCertification(0);
        StaticManager.user.setPhone("");
        activityInterface.setPage(StaticManager.Handle_Page_Login,null);
    }

    @Override
    public void handleReq(JSONObject bodyJson) {
        try {
            bodyJson = bodyJson.getJSONObject("data");
            name.setText(bodyJson.getString("name"));
            String text = bodyJson.getString("phone");
            if (!TextUtils.isEmpty(text))
                text = text.substring(0,3).concat(" **** ").concat(text.substring(text.length()-4));
            phone.setText(text);
            text = bodyJson.getString("id_num");
            if (!TextUtils.isEmpty(text)&&text.length()>10)
                text = text.substring(0,3).concat("*** **** **").concat(text.substring(text.length()-2));
            card.setText(text);
            // The view's tag holds the format pattern that the integer count is put into.
            num.setText(String.format(num.getTag().toString(),bodyJson.getInt("gateway_num")));
            user_num.setText(String.format(user_num.getTag().toString(),bodyJson.getInt("user_num")));
        } catch (Throwable throwable) {
            // A missing or malformed field stops the update there; views not yet reached keep
            // their earlier text.
            throwable.printStackTrace();
        }
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }
}
