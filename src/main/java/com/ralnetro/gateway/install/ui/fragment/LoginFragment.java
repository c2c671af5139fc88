/*
 * Signs the user in with a phone number and a one-time code. Both buttons check that the phone
 * field is non-empty, exactly 11 characters long and accepted by Tools.isMobile. The code button
 * then sends get_code; the login button sends login once a code is typed, and getReqStr adds the
 * code only for login. handleReq starts a 60 second countdown after get_code. After login it
 * stores certification, session and login state through the activity, saves HttpUtils.session
 * under sessionid for the splash page to restore, and opens the main page.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.tools.Tools;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    EditText phone;
    EditText yzmtxt;
    Button yzm;
    Button login;
    View del;
    /**
     * 60 s in total with a tick every second; created with the fragment, so one timer serves every
     * code request.
     */
    MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
    public LoginFragment() {
        super(R.layout.login);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        phone = view.findViewById(R.id.phone);
        yzmtxt = view.findViewById(R.id.yzmtxt);
        yzm = view.findViewById(R.id.yzm);
        yzm.setOnClickListener(this);
        login = view.findViewById(R.id.login);
        login.setOnClickListener(this);
        del=view.findViewById(R.id.del);
        del.setOnClickListener(this);
        // Prefills the last used phone number when the user object holds one.
        if(StaticManager.user!=null&&!TextUtils.isEmpty(StaticManager.user.getPhone())){
            phone.setText(StaticManager.user.getPhone());
        }
    }

    @Override
    public boolean Back() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phone.setHintTextColor(getContext().getResources().getColor(R.color.login_hint_color));
        yzmtxt.setHintTextColor(getContext().getResources().getColor(R.color.login_hint_color));
        // Hidden at first; the watcher then switches it between VISIBLE and INVISIBLE, so once
        // typing starts it keeps its layout space.
        del.setVisibility(View.GONE);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(phone.getText().length()>0){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Setting the text after the watcher is attached fires the watcher, so the delete button's
        // visibility matches the prefilled number.
        phone.setText(StaticManager.user.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.del:
                phone.setText("");
                break;
            case R.id.yzm:
                if (phone.getText().length() > 0) {
                    // A 10-character entry fails the length check before isMobile runs. Error
                    // dialogs pass the id of the field at fault, and loading dialogs pass -1.
                    if (phone.getText().length() == 11 && Tools.isMobile(phone.getText().toString())) {
                        putAllReq("get_code");
                        showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "正在获取验证码", null, null, -1);
                    } else {
                        showDialog(StaticManager.Dialog_Type_Msg, null, "手机号码输入错误", null, null, phone.getId());
                    }
                } else {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入手机号码", null, null, phone.getId());
                }
                break;
            case R.id.login:
                if (phone.getText().length() > 0) {
                    if (phone.getText().length() == 11 && Tools.isMobile(phone.getText().toString())) {
                        if(yzmtxt.getText().length()>0) {
                            putAllReq("login");
                            showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "正在登陆", null, null, -1);
                        }else{
                            showDialog(StaticManager.Dialog_Type_Msg, null, "请输入动态密码", null, null, yzmtxt.getId());
                        }
                    } else {
                        showDialog(StaticManager.Dialog_Type_Msg, null, "手机号码输入错误", null, null, phone.getId());
                    }
                } else {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入手机号码", null, null, phone.getId());
                }
                break;
        }
    }

    @Override
    public JSONObject getReqStr(String act) throws Throwable {
        JSONObject json = new JSONObject();
        json.put("phone", phone.getText().toString());
        // get_code sends only the phone; login adds the typed code.
        if (act.equals("login")) {
            json.put("code", yzmtxt.getText().toString());
        }
        return json;
    }

    @Override
    public void handleReq(JSONObject response) {
        try {
            // The response's act field tells which request answered. Anything other than get_code
            // is handled as login and must carry a data object with certification.
            if (response.getString("act").equals("get_code")) {
                myCountDownTimer.start();
            } else {
                JSONObject json = response.getJSONObject("data");
                StaticManager.user.setPhone(phone.getText().toString());
                activityInterface.setCertification(json.getInt("certification"));
                // putSession is called only when session is present and not JSON null.
                if(json.has("session")&&!json.isNull("session")){
                    activityInterface.putSession(json.getString("session"));
                }
                activityInterface.setLogin(true);
                StaticManager.user.setPhone(phone.getText().toString());
                // Saved under sessionid, the key the splash page reads back into HttpUtils.session
                // at startup.
                StaticManager.sp.putString("sessionid", HttpUtils.session);
                activityInterface.setPage(StaticManager.Handle_Page_Main,null);
            }
        } catch (Throwable e) {
            // Any exception while reading the response, including a missing field, shows the same
            // network error message.
            callBackException("请求失败，请检查网络设置");
        }
    }

    @Override
    public boolean isDissmiss(int id) {
        // An id above zero names a field to make focusable again; -1 skips that step. The method
        // returns true in both cases.
        if(id>0) {
            getView().findViewById(id).setFocusable(true);
            getView().findViewById(id).setFocusableInTouchMode(true);
        }
        return true;
    }

    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Blocks taps on every tick. The shown seconds are millisUntilFinished divided by
            // 1000, so 45300 ms left shows 45s后重试.
            yzm.setClickable(false);
            yzm.setText(millisUntilFinished / 1000 + "s后重试");
        }

        @Override
        public void onFinish() {
            // Restores the button text and makes the button enabled and clickable again.
            yzm.setText("重新获取动态密码");
            yzm.setEnabled(true);
            yzm.setClickable(true);
        }
    }

}
