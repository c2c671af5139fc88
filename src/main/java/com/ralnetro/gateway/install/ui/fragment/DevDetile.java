/*
 * Shows one device's details from the static dev, with the static title_txt as the page title;
 * both must be set before the fragment's view is built. Built with a non-empty position string,
 * the fragment works in edit mode: it shows that position, swaps the name label for an edit field
 * and shows a save button. Saving checks the trimmed name and asks for confirmation;
 * DIALOG_COMFIRM then calls putAllReq with "input_device_info", and handleReq copies the new name
 * and position into dev and returns to the read-only view.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.bean.Dev;
import com.ralnetro.gateway.install.tools.Tools;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import org.json.JSONObject;

public class DevDetile extends BaseFragment {
    public static String title_txt;
    TextView type;
    TextView address;
    TextView time;
    TextView version;
    TextView name_txt;
    EditText name;
    public static Dev dev;
    /**
     * Set only by the one-argument constructor; it is both shown as the address and sent as
     * "position".
     */
    String postion;
    private boolean isedit = false;

    public DevDetile() {
        super(R.layout.devdetile);
    }

    @SuppressLint("ValidFragment")
    public DevDetile(String wz) {
        super(R.layout.devdetile);
        if (!TextUtils.isEmpty(wz)) {
            postion = wz;
            isedit = true;
        }
    }

    @Override
    public void onCreateView(View v, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title.setText(title_txt);
        left.setImageResource(R.mipmap.ic_back);
        left.setVisibility(View.VISIBLE);
        name_txt = v.findViewById(R.id.name_txt);
        name_txt.setText(dev.getName());
        name = v.findViewById(R.id.name_edit);
        type = v.findViewById(R.id.type);
        type.setText(dev.getType());
        address = v.findViewById(R.id.address);
        if (isedit) {
            address.setText(postion);
        } else {
            address.setText(dev.getPosition());

        }
        time = v.findViewById(R.id.time);
        // Tools.formatData turns the link time into the displayed time text.
        time.setText(Tools.formatData(dev.getLink_time()));
        version = v.findViewById(R.id.version);
        // An empty version string is shown as blank rather than "v".
        if (TextUtils.isEmpty(dev.getVer())) {
            version.setText("");
        } else {
            version.setText("v" + dev.getVer());
        }

    }


    @Override
    public boolean Back() {
        return super.Back();
    }

    @Override
    public void Click_Title_Left() {
        // In edit mode, back jumps to the gateway-linked list page instead of popping one step.
        if (isedit) {
            activityInterface.backto(StaticManager.Handle_Page_GLWGList);

        } else {

            activityInterface.back();

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isedit) {
            right_text.setVisibility(View.VISIBLE);
            right_text.setText("保存");
            name.setText(dev.getName());
            name_txt.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            Tools.showSoftInputFromWindow(getActivity(), name);
        } else {
            view.findViewById(R.id.glsbts).setVisibility(View.GONE);
            right_text.setVisibility(View.GONE);
            name_txt.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            name.clearFocus();

        }
    }

    @Override
    public void Click_Title_Right() {
        // Blank or all-space names are rejected, but the untrimmed text is what gets sent and
        // stored.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            showDialog(StaticManager.Dialog_Type_Msg, null, "请输入设备名称", null, null, name.getId());
        } else {
            showDialog(StaticManager.Dialog_Type_Msg_YN, null, "是否保存设备信息?", null, null, -1);

        }

    }

    @Override
    public void DIALOG_COMFIRM() {
        showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "修改中,请稍后", null, null, -1);
        putAllReq("input_device_info");
    }

    @Override
    public void handleReq(JSONObject jsobj) {
        showDialog(StaticManager.Dialog_Type_Msg, null, "修改成功", null, null, -1);
        // dev is updated only after the reply comes back, so a failed request leaves it unchanged.
        dev.setName(name.getText().toString());
        dev.setPosition(postion);
        name_txt.setText(dev.getName());
        name.setVisibility(View.GONE);
        name_txt.setVisibility(View.VISIBLE);
        right_text.setVisibility(View.GONE);
    }

    @Override
    public JSONObject getReqStr(String Act) throws Throwable {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("imei", dev.getImei());
        jsonObject.put("name", name.getText().toString());
        jsonObject.put("position", postion);
        return jsonObject;
    }


}
