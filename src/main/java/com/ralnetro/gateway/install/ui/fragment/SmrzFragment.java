/*
 * Identity verification in two steps on one layout. Page one (child1) scans the front of an ID
 * card. Camera and storage permissions are requested, CameraActivity writes the photo to
 * Tools.getSaveFile, and onActivityResult passes that file to Baidu OCR in recIDCard. A
 * recognised, valid ID number triggers an "upload_id_image" upload with the OCR name and number.
 * The reply's id is stored, the fields are prefilled and page two (child2) is shown. Confirm on
 * page two checks the fields and sends "certification" with name, ID number and that id. handleReq
 * branches on the reply's "act": on certification it stores the session and opens the main page.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class SmrzFragment extends BaseFragment {
    /**
     * Request code that ties the camera launch to its result in onActivityResult.
     */
    final int camara_code = 1;
    EditText name, card, phone;
    /**
     * Path of the photo last sent to OCR; recIDCard sets it, and a local File of the same name
     * shadows it there.
     */
    String file = null;
    IDCardResult cardResult = null;
    /**
     * Server id returned by the image upload, sent with the certification request; it stays empty
     * until an upload succeeds.
     */
    String id = "";
    public SmrzFragment() {
        super(R.layout.sfz);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView html = view.findViewById(R.id.htmltxt);
        String txt = "点击上方图片按钮，进入扫描读取身份证信息\n点击即表示您已阅读并同意<a href=\"ddp://zjfw\">《证件服务协议》</a>";
        setTextLink(html,txt);
        view.findViewById(R.id.pz).setOnClickListener(this);
        txt = "姓名需与证件保持一致，如果认证人姓名中间包含生僻字、繁体字或姓名过长，请仔细阅读<a href=\"ddp://xmgf\">姓名填写规范</a>";
        html = view.findViewById(R.id.xmgf);
        setTextLink(html,txt);
        view.findViewById(R.id.help).setOnClickListener(this);
        txt = "点击确定表示您已阅读并同意<a href=\"ddp://zjfw\">《用户服务协议》</a>";
        html = view.findViewById(R.id.yhxy);
        setTextLink(html,txt);
        html.setOnClickListener(this);
        name = view.findViewById(R.id.name);
        card = view.findViewById(R.id.card);
        // Restricts the ID field to digits and 'X' (the check character some ID numbers end in);
        // the phone input type brings up a numeric keypad.
        card.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1','2','3','4','5','6','7','8','9','0','X'};
            }
        });
        phone = view.findViewById(R.id.phone);
        // The phone comes from the logged-in user and cannot be edited here.
        phone.setEnabled(false);
        phone.setText(StaticManager.user.getPhone());
        left_text.setText("取消");
        left_text.setOnClickListener(this);
        view.findViewById(R.id.comfirm).setOnClickListener(this);
        initpage1(view);
    }

    /**
     * Back to the scan step; the cancel text is hidden because there is no earlier step.
     */
    private void initpage1(View view) {
        view.findViewById(R.id.child1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.child2).setVisibility(View.GONE);
        left_text.setVisibility(View.GONE);
    }

    /**
     * Shows the form step and the cancel text, which leads back to page one through
     * Click_Title_Left.
     */
    private void initpage2() {
        View view = getView();
        left_text.setVisibility(View.VISIBLE);
        view.findViewById(R.id.child1).setVisibility(View.GONE);
        view.findViewById(R.id.child2).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Fields are checked in order and only the first empty one is reported; the dialog
            // carries that field's id so isDissmiss can focus it.
            case R.id.comfirm://完成
                if (TextUtils.isEmpty(name.getText().toString())){
                    showDialog(StaticManager.Dialog_Type_Msg,null,"请输入姓名",null,null,name.getId());
                    break;
                }
                if (TextUtils.isEmpty(card.getText().toString())){
                    showDialog(StaticManager.Dialog_Type_Msg,null,"请输入身份证号码",null,null,card.getId());
                    break;
                }
                if (TextUtils.isEmpty(phone.getText().toString())){
                    showDialog(StaticManager.Dialog_Type_Msg,null,"请输入手机号码",null,null,phone.getId());
                    break;
                }
                putAllReq("certification");
                break;
            case R.id.help://帮助
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("ddp://xmgf"));
                getActivity().startActivity(intent);
                break;
            case R.id.pz://拍照
                // The camera opens only after all three permissions are granted; a denial or a
                // shown rationale just reports it in a dialog.
                PermissionUtil.getInstance().request(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        // The camera writes its photo to this path, and onActivityResult reads the
                        // photo back from the same helper.
                        intent.putExtra("outputFilePath", Tools.getSaveFile(getActivity().getApplication()).getAbsolutePath());
                        intent.putExtra("contentType", "IDCardFront");
                        startActivityForResult(intent, camara_code);
                    }

                    @Override
                    public void onPermissionGranted(String... permissions) {

                    }

                    @Override
                    public void onPermissionDenied(String... permissions) {
                        showDialog(StaticManager.Dialog_Type_Msg,"","请在设置中开启相机和存储权限",null,null,-1);
                    }

                    @Override
                    public void onRationalShow(String... permissions) {
                        // Joins the label of each listed permission with "、": camera plus write
                        // gives two labels separated by one "、", prefixed to the message.
                        String tip = "";
                        for (String per : permissions) {
                            if (per.equals(Manifest.permission.CAMERA))
                                tip = tip + (TextUtils.isEmpty(tip)?"":"、") + "相机使用权限";
                            if (per.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                                tip = tip + (TextUtils.isEmpty(tip)?"":"、") + "手机读取权限";
                            if (per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                tip = tip + (TextUtils.isEmpty(tip)?"":"、") + "手机写入权限";
                        }
                        showDialog(StaticManager.Dialog_Type_Msg,"",tip+"请求未通过，如需使用，可继续之前操作开启请求权限",null,null,-1);
                    }
                });
                break;
            case R.id.yhxy://用户协议
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("ddp://zjfw"));
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every path other than an OK result carrying "IDCardFront" (cancel, null data, another
        // type) falls through to the read-failure dialog.
        if (requestCode == camara_code){
            if (resultCode == Activity.RESULT_OK && data != null) {
                String contentType = data.getStringExtra("contentType");
                // The path is rebuilt with the same helper used when the camera was launched, not
                // read from the result intent.
                String file = Tools.getSaveFile(getContext().getApplicationContext()).getAbsolutePath();
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"正在识别",null,null,-1);
                        recIDCard("front", file);
                        return;
                    }
                }
            }
            showDialog(StaticManager.Dialog_Type_Msg,null,"身份证信息读取失败，请重试!",null,null,-1);
        }
    }

    /**
     * Sends the photo to OCR as the given card side, with direction detection on and image quality
     * 20; results arrive in the listener.
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        file = filePath;
        final File file = new File(this.file);
        param.setImageFile(file);
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                closeDialog();
                // A null result only closes the loading dialog and shows nothing further.
                if (result != null) {
                    try {
                        // A missing id-number field counts as not recognised.
                        if (result.getIdNumber() == null || TextUtils.isEmpty(result.getIdNumber().getWords())){
                            showDialog(StaticManager.Dialog_Type_Msg,null,"识别错误，请重试",null,null,-1);
                            return;
                        }
                        // A number that fails IDCard.IDCardValidate, or makes it throw
                        // ParseException, gets the same invalid-identity message.
                        if (!IDCard.IDCardValidate(result.getIdNumber().getWords().toString())){
                            showDialog(StaticManager.Dialog_Type_Msg,null,"无效身份信息，请扫描真实身份证件",null,null,-1);
                            return;
                        }
                    } catch (ParseException e) {
                        showDialog(StaticManager.Dialog_Type_Msg,null,"无效身份信息，请扫描真实身份证件",null,null,-1);
                        return;
                    }
                    // Kept so the upload reply and the error path in handleReq can fill the fields
                    // from it; the upload itself is posted through actionHandler.
                    cardResult = result;
                    actionHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Map<String,String> map = new HashMap<>();
                            map.put("name",result.getName().getWords());
                            map.put("id_num",result.getIdNumber().getWords());
                            showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"正在上传，请稍后",null,null,-1);
                            HttpUtils.httpPostFile(map,file,"upload_id_image",SmrzFragment.this);
                        }
                    });
                }
            }
            @Override
            public void onError(OCRError error) {
                // Closes the recognising dialog before asking the user to retake the photo.
                closeDialog();
                showDialog(StaticManager.Dialog_Type_Msg,null,"识别失败，请重新拍照",null,null,-1);
            }
        });
    }

    @Override
    public void handleReq(JSONObject bodyJson) {
        try {
            // A certification reply: a non-empty session is saved and certification is set to 1.
            // The main page opens once data.session is read, even if it is empty; a missing data
            // object stops before navigating.
            if (!bodyJson.getString("act").equals("upload_id_image")){
                try {
                    String session = bodyJson.getJSONObject("data").getString("session");
                    if (!TextUtils.isEmpty(session)){
                        activityInterface.putSession(session);
                        StaticManager.user.setCertification(1);
                    }
                    activityInterface.setPage(StaticManager.Handle_Page_Main,null);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }else {
                // Upload reply: only a non-null data object stores the id, copies the OCR name and
                // number into the fields and moves to page two.
                if (bodyJson.has("data") && !bodyJson.isNull("data")){
                    id = bodyJson.getJSONObject("data").getString("id");
                    card.setText(cardResult.getIdNumber().getWords());
                    name.setText(cardResult.getName().getWords());
                    initpage2();
                }
            }
        } catch (Throwable throwable) {
            // If reading the reply throws, the fields are still filled from the OCR result and
            // page two is shown, leaving id as it was.
            card.setText(cardResult.getIdNumber().getWords());
            name.setText(cardResult.getName().getWords());
            initpage2();
        }
    }

    @Override
    public boolean isDissmiss(int id) {
        // Called when a dialog closes with its view id; a positive id makes that field focusable
        // again, and the dialog is always dismissed.
        if (id>0){
            getView().findViewById(id).setFocusable(true);
            getView().findViewById(id).setFocusableInTouchMode(true);
        }
        return true;
    }

    @Override
    public JSONObject getReqStr(String act) throws Throwable {
        JSONObject object = new JSONObject();
        // Builds the certification body from the edited fields and the stored upload id; the
        // upload request gets an empty object, as its fields go with the file.
        if (act!="upload_id_image"){
            object.put("name",name.getText().toString());
            object.put("id_num",card.getText().toString());
            object.put("id",id);
        }
        return object;
    }

    @Override
    public void Click_Title_Left() {
        // Cancel on page two returns to the scan step and keeps the fields' contents.
        initpage1(getView());
    }
}
