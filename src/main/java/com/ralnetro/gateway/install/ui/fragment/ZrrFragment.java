/*
 * A form screen for the first responsible person. It is prefilled from the static ID-card OCR
 * result and the logged-in user's phone, and checks that name, ID number and phone are filled. It
 * then submits "set_user_info" with those values, the static imei and id, and up to three optional
 * extra phones. When the response is handled, the host activity is switched to page 1.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.ocr.sdk.model.IDCardResult;
import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZrrFragment extends BaseFragment {
    /**
     * Must be set before the view is created, because onCreateView reads its name and ID number
     * without a null check.
     */
    static IDCardResult cardResult = null;
    final int camara_code = 1;
    String file = null;
    EditText name, card, phone, phone1, phone2, phone3;
    /**
     * Static values set outside this class and copied into every request body as "imei" and "id".
     */
    public static String imei, id;

    public ZrrFragment() {
        super(R.layout.sfz_zrr);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        String desc = "姓名需与证件保持一致，如果认证人姓名中间包含生僻字、繁体字或姓名过长，请仔细阅读<a href=\"ddp://xmgf\">姓名填写规范</a>";
        TextView xmgf = view.findViewById(R.id.xmgf);
        setTextLink(xmgf, desc);
        view.findViewById(R.id.help).setOnClickListener(this);

        desc = "点击确定表示您已阅读并同意<a href=\"ddp://zjfw\">《用户服务协议》</a>";
        TextView yhxy = view.findViewById(R.id.yhxy);
        setTextLink(yhxy, desc);
        yhxy.setOnClickListener(this);

        name = view.findViewById(R.id.name);
        name.setText(cardResult.getName().getWords());
        card = view.findViewById(R.id.card);
        card.setText(cardResult.getIdNumber().getWords());
        phone = view.findViewById(R.id.phone);
        phone.setText(StaticManager.user.getPhone());
        phone1 = view.findViewById(R.id.phone1);
        phone2 = view.findViewById(R.id.phone2);
        phone3 = view.findViewById(R.id.phone3);

        // The title-bar left icon becomes a visible back arrow, which leads to Click_Title_Left.
        left.setImageResource(R.mipmap.ic_back);
        left.setOnClickListener(this);
        left.setVisibility(View.VISIBLE);


        view.findViewById(R.id.next).setOnClickListener(this);
        title.setText("第一责任人");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.next:
                // Fields are checked in the order name, ID number, phone, and only the first empty
                // one is reported. Its view id goes to showDialog so that isDissmiss can refocus
                // that field.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入姓名", null, null, name.getId());
                } else if (TextUtils.isEmpty(card.getText().toString())) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入身份证号码", null, null, card.getId());
                } else if (TextUtils.isEmpty(phone.getText().toString())) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入手机号码", null, null, phone.getId());
                } else {
                    putAllReq("set_user_info");
                }
                break;
            case R.id.help:
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse("ddp://xmgf"));
                getActivity().startActivity(in);
                break;
            default:
                break;
        }
    }

    /**
     * Any successful response moves to page 1 without reading result. Exceptions from setPage are
     * swallowed.
     */
    @Override
    public void handleReq(JSONObject result) {
        try {
            activityInterface.setPage(StaticManager.Handle_Page_Main, null);
        } catch (Throwable e) {

        }
    }

    /**
     * A positive id is the field that failed validation, and it is made focusable again when the
     * dialog closes. Returning true always lets the dialog dismiss.
     */
    @Override
    public boolean isDissmiss(int id) {
        if (id > 0) {
            getView().findViewById(id).setFocusable(true);
            getView().findViewById(id).setFocusableInTouchMode(true);
        }
        return true;
    }


    /**
     * Builds the JSON body from the current field text, so blank optional phones are dropped
     * rather than sent.
     */
    @Override
    public JSONObject getReqStr(String act) throws Throwable {
        JSONObject reqContent = new JSONObject();
        reqContent.put("name", name.getText().toString());
        reqContent.put("id_num", card.getText().toString());
        reqContent.put("phone", phone.getText().toString());
        reqContent.put("imei", imei);
        reqContent.put("id", id);
        // Only non-empty extra phones are added, in order. For example, empty phone1 and phone2
        // with phone3 "123" gives ["123"].
        JSONArray array = new JSONArray();
        String ph = phone1.getText().toString();
        if (!TextUtils.isEmpty(ph)) {
            array.put(ph);
        }
        ph = phone2.getText().toString();
        if (!TextUtils.isEmpty(ph)) {
            array.put(ph);
        }
        ph = phone3.getText().toString();
        if (!TextUtils.isEmpty(ph)) {
            array.put(ph);
        }
        // The "phones" key is left out entirely when no extra phone was entered.
        if (array.length() > 0) {
            reqContent.put("phones", array);
        }
        return reqContent;
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }
}
