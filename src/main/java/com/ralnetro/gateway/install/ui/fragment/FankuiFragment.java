/*
 * Collects feedback text, shows a live character count, and after a yes/no confirmation sends it
 * as the install_feedback request. The counter's format string is read from the count view's tag
 * and filled with the current length. An empty submission shows a message dialog that passes the
 * input's id. Success shows a confirmation and clears the input.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import org.json.JSONObject;

public class FankuiFragment extends BaseFragment {
    EditText fktxt;
    TextView count;

    public FankuiFragment() {
        super(R.layout.fankui);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title.setText("意见反馈");
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        view.findViewById(R.id.comfirm).setOnClickListener(this);
        fktxt = view.findViewById(R.id.fktxt);
        count = view.findViewById(R.id.count);
        fktxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int length) {
                // Uses the count view's tag as a format string with one argument, the current
                // length of the input.
                count.setText(String.format(count.getTag().toString(), fktxt.getText().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }

    @Override
    public void Click(View v) {
        if(v.getId()==R.id.comfirm){
            if(TextUtils.isEmpty(fktxt.getText().toString())){
                // Passes the input's id as the last argument, where the other dialogs pass -1.
                showDialog(StaticManager.Dialog_Type_Msg,null,"请输入意见反馈",null,null,fktxt.getId());
            }else{
                showDialog(StaticManager.Dialog_Type_Msg_YN,null,"确定提交意见反馈吗？",null,null,-1);
            }
        }
    }

    @Override
    public void DIALOG_COMFIRM() {
        // Sends the request with act install_feedback.
        putAllReq("install_feedback");
    }

    @Override
    public JSONObject getReqStr(String act) throws Throwable {
        // The body holds only the message field, whatever act is given.
        JSONObject json=new JSONObject();
        json.put("message",fktxt.getText().toString());
        return json;
    }

    @Override
    public void handleReq(JSONObject response) {
        showDialog(StaticManager.Dialog_Type_Msg,null,"反馈成功",null,null,-1);
        // Clearing the text also fires the watcher, so the counter resets to a length of 0.
        fktxt.setText("");
    }

    @Override
    public boolean isDissmiss(int id) {
        // An id above zero names a view to make focusable again; -1 skips that step. The method
        // returns true in both cases.
        if(id>0) {
            getView().findViewById(id).setFocusable(true);
            getView().findViewById(id).setFocusableInTouchMode(true);
        }
        return true;
    }
}
