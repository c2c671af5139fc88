/*
 * Lets the user pick where a device sits, from six named places or a typed entry, then either
 * returns that choice or starts an ID-card capture. Seven rows with ids layout1 to layout7 are
 * looked up by name; position holds the selected row's id and text holds its label. On next, with
 * isDev set the label goes to the DevDetile page. Otherwise camera permission is requested and a
 * modify_position request with imei and text is sent; its reply opens the camera for the card
 * front. The photo is read by Baidu OCR, validated and uploaded, and a reply with a data id leads
 * to the zzrxxqr page.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.tools.IDCard;
import com.ralnetro.gateway.install.tools.Tools;
import com.ralnetro.gateway.install.tools.lib.PermissionUtil;
import com.ralnetro.gateway.install.tools.lib.callback.PermissionResultCallBack;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddADDFragment extends BaseFragment {

    /**
     * Holds a row's resource id, not an index; 0 means none selected, and getResource also returns
     * 0 when no id matches the name.
     */
    private int position = 0;
    /**
     * Not assigned in this class; its value is sent in getReqStr and copied to ZrrFragment and
     * LszrrFragment.
     */
    public static String imei;
    /**
     * Request code for the camera activity; onActivityResult matches results against it.
     */
    final int camara_code = 10022;
    IDCardResult cardResult = null;
    private boolean isDev = false;


    public AddADDFragment() {
        super(R.layout.addadd);
        isDev = false;
    }


    @SuppressLint("ValidFragment")
    public AddADDFragment(String isDev) {
        this();
        // Any non-null argument sets isDev; null leaves it false, as the no-arg constructor set
        // it.
        this.isDev = !(isDev == null);
    }


    /**
     * Labels for rows layout1 to layout7 in order; on submit, the last row's label is replaced by
     * the text typed into qita.
     */
    private String[] strings = new String[]{"卧室", "厨房", "客厅", "餐厅", "卫生间", "楼道", "其他"};


    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        title.setText("设置位置");
        // Rows are found by composed id names, so the layout must define layout1 to layout7, each
        // with name and check children. The first row starts selected and its id becomes position.
        for (int i = 0; i < 7; i++) {
            int p = getResource("layout" + (i + 1));

            if (i == 0) {
                position = p;
            }
            View view1 = view.findViewById(p);
            view1.setOnClickListener(clickListener);
            ((TextView) view1.findViewById(R.id.name)).setText(strings[i]);
            if (i == 0) {
                ((ImageView) view1.findViewById(R.id.check)).setImageResource(R.mipmap.ic_set_position_choice);
            } else {
                ((ImageView) view1.findViewById(R.id.check)).setImageBitmap(null);
            }
        }
        // Clicking the qita field, or its first focus change, selects the seventh row by repeating
        // the setup loop with index 6 as the chosen one.
        view.findViewById(R.id.qita).clearFocus();
        view.findViewById(R.id.qita).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < 7; i++) {
                    int p = getResource("layout" + (i + 1));
                    if (i == 6) {
                        position = p;
                    }
                    View view1 = getView().findViewById(p);
                    view1.setOnClickListener(clickListener);
                    ((TextView) view1.findViewById(R.id.name)).setText(strings[i]);
                    if (i == 6) {
                        ((ImageView) view1.findViewById(R.id.check)).setImageResource(R.mipmap.ic_set_position_choice);
                    } else {
                        ((ImageView) view1.findViewById(R.id.check)).setImageBitmap(null);
                    }
                }
            }
        });
        view.findViewById(R.id.qita).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                for (int i = 0; i < 7; i++) {
                    int p = getResource("layout" + (i + 1));
                    if (i == 6) {
                        position = p;
                    }
                    View view1 = getView().findViewById(p);
                    view1.setOnClickListener(clickListener);
                    ((TextView) view1.findViewById(R.id.name)).setText(strings[i]);
                    if (i == 6) {
                        ((ImageView) view1.findViewById(R.id.check)).setImageResource(R.mipmap.ic_set_position_choice);
                    } else {
                        ((ImageView) view1.findViewById(R.id.check)).setImageBitmap(null);
                    }
                }

                // Removing the listener means the focus path selects the seventh row only once;
                // later focus changes leave the selection alone, while clicks still select it.
                v.setOnFocusChangeListener(null);
            }
        });
        view.findViewById(R.id.next).setOnClickListener(this);
    }


    public int getResource(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // The clicked row's id becomes the selection, and each row is compared against it so
            // only the clicked row keeps a check mark.
            position = v.getId();
            for (int i = 0; i < 7; i++) {
                View view1 = getView().findViewById(getResource("layout" + (i + 1)));
                if (view1.getId() == position) {
                    ((ImageView) view1.findViewById(R.id.check)).setImageResource(R.mipmap.ic_set_position_choice);
                } else {
                    ((ImageView) view1.findViewById(R.id.check)).setImageBitmap(null);
                }
            }
        }
    };


    @Override
    public void Click_Title_Left() {
        // Back goes one step when opened with isDev, otherwise it returns to the main page.
        if (isDev) {
            activityInterface.back();
        } else {
            activityInterface.backto(StaticManager.Handle_Page_Main);
        }
    }

    String text;

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Since onCreateView sets position to layout1's id, this dialog shows only when
                // that id could not be resolved.
                if (position == 0) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请选择位置", null, null, -1);
                    break;
                }
                // The row's label is read first; for the seventh row it is overwritten by the
                // typed text, which must be 1 to 10 characters, so 11 characters are refused.
                // These dialogs pass R.id.qita so isDissmiss can make the field focusable again.
                text = ((TextView) getView().findViewById(position).findViewById(R.id.name)).getText().toString();
                if (position == R.id.layout7) {
                    text = ((EditText) getView().findViewById(R.id.qita)).getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        showDialog(StaticManager.Dialog_Type_Msg, null, "请输入位置", null, null, R.id.qita);
                        break;
                    }
                    if (text.length() > 10) {
                        showDialog(StaticManager.Dialog_Type_Msg, null, "最多可输入10个字符", null, null, R.id.qita);
                        break;
                    }
                }
                // In isDev mode the chosen label is the result, and no camera or network step
                // follows.
                if (isDev) {
                    activityInterface.setPage(StaticManager.Handle_Page_DevDetile, text);
                    break;
                }
                // Camera permission is requested before the modify_position request because a
                // successful reply in handleReq opens the camera straight away.
                PermissionUtil.getInstance().request(this, new String[]{Manifest.permission.CAMERA}, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        putAllReq("modify_position");
                    }

                    @Override
                    public void onPermissionGranted(String... permissions) {
                    }

                    @Override
                    public void onPermissionDenied(String... permissions) {

                        showDialog(StaticManager.Dialog_Type_Msg, "", "相机权限已被禁止，如需使用，可在系统设置中开启", null, null, -1);
                    }

                    @Override
                    public void onRationalShow(String... permissions) {
                        showDialog(StaticManager.Dialog_Type_Msg, "", "相机权限请求未通过，如需使用，可继续之前操作开启请求", null, null, -1);
                    }
                });
                break;
        }
    }

    @Override
    public JSONObject getReqStr(String act) throws Throwable {
        // Builds the same body whatever act is: the device imei and the chosen position text.
        JSONObject object = new JSONObject();
        object.put("imei", imei);
        object.put("position", text);
        return object;
    }

    @Override
    public void handleReq(JSONObject object) {
        try {
            // A modify_position reply opens the camera for the front of an ID card, writing the
            // photo to the file from Tools.getSaveFile. Any other reply with a non-null data
            // object is taken as the upload result: its id and the imei go to ZrrFragment before
            // the zzrxxqr page opens.
            if (object != null && object.getString("act").equals("modify_position")) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        Tools.getSaveFile(getActivity().getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                intent.putExtra("camara_code", camara_code);
                startActivityForResult(intent, camara_code);
            } else if (object.has("data") && !object.isNull("data")) {
                String id = object.getJSONObject("data").getString("id");
                ZrrFragment.imei = imei;
                ZrrFragment.id = id;
                activityInterface.setPage(StaticManager.Handle_Page_zzrxxqr, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a front-of-card photo goes on to recognition and returns early, and resultCode
        // 10086 opens the Lszrr selection page instead. Any other result, including a cancel or a
        // missing or different content type, ends in the read-failure dialog.
        if (requestCode == camara_code) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                    // The path is rebuilt from Tools.getSaveFile rather than read from the result,
                    // matching the path handed to the camera in handleReq.
                    String filePath = Tools.getSaveFile(getContext().getApplicationContext()).getAbsolutePath();
                    if (!TextUtils.isEmpty(contentType)) {

                        if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                            showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "正在识别", null, null, -1);
                            recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath);
                            return;
                        }
                    }
                }
            } else if (resultCode == 10086) {
                LszrrFragment.imei = imei;
                activityInterface.setPage(StaticManager.Handle_Page_Lszrr_Sel, null);
                return;
            }
            showDialog(StaticManager.Dialog_Type_Msg, null, "身份证信息读取失败，请重试!", null, null, -1);
        }
    }


    String file;

    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        // Kept in a field and in a final File so the upload inside the callback sends the same
        // image that was recognised.
        file = filePath;
        final File file1 = new File(file);
        param.setImageFile(file1);

// 设置身份证正反面
        param.setIdCardSide(idCardSide);

// 设置方向检测
        param.setDetectDirection(true);

// 设置图像压缩质量，取值0-100
        param.setImageQuality(20);

        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {

                // Closes the recognising dialog opened in onActivityResult before any message is
                // shown.
                closeDialog();
                if (result != null) {
                    try {

                        // A result is accepted only when the ID number is present, non-empty and
                        // passes IDCard.IDCardValidate. A ParseException from that check counts as
                        // invalid, and each failure returns before the result is stored.
                        if (result.getIdNumber() == null || TextUtils.isEmpty(result.getIdNumber().getWords())) {
                            showDialog(StaticManager.Dialog_Type_Msg, null, "识别错误，请重试", null, null, -1);
                            return;
                        }

                        if (!IDCard.IDCardValidate(result.getIdNumber().getWords().toString())) {
                            showDialog(StaticManager.Dialog_Type_Msg, null, "无效身份信息，请扫描真实身份证件", null, null, -1);
                            return;
                        }
                    } catch (ParseException e) {
                        showDialog(StaticManager.Dialog_Type_Msg, null, "无效身份信息，请扫描真实身份证件", null, null, -1);
                        return;
                    }
                    cardResult = result;
                    ZrrFragment.cardResult = result;

                    // The upload runs through actionHandler with the recognised name, the ID
                    // number and the user session, and passes this fragment as the receiver of the
                    // reply.
                    actionHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", result.getName().getWords());
                            map.put("id_num", result.getIdNumber().getWords());
                            map.put("session", StaticManager.user.getSession());
                            showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "正在上传，请稍后", null, null, -1);
                            HttpUtils.httpPostFile(map, file1, "upload_id_image_user", AddADDFragment.this);
                        }
                    });

                }
            }

            @Override
            public void onError(OCRError error) {

                closeDialog();
                showDialog(StaticManager.Dialog_Type_Msg, null, "识别失败，请重新拍照", null, null, -1);

            }
        });
    }


    @Override
    public boolean isDissmiss(int id) {
        // A non-negative id, such as R.id.qita passed to showDialog above, makes that view
        // focusable again, while -1 skips this step. The return value is always true.
        if (id >= 0) {
            getView().findViewById(id).setFocusable(true);
            getView().findViewById(id).setFocusableInTouchMode(true);
        }
        return true;
    }
}
