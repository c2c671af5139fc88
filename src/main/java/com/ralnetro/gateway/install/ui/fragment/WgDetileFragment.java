/*
 * Shows one gateway's details and lets the installer test it, pair new devices with it, unbind it
 * and scan a responsible person's ID card. The static wg gateway must be set before the fragment
 * is built, since the constructor and every request read its IMEI. Requests go out through
 * putAllReq with an action name, each carrying only that IMEI from getReqStr, and replies come
 * back to handleReq, which branches on the reply's "act" field; a "gateway_detail" reply fills the
 * detile model and initView copies it into the text views. The isRefresh flag decides whether
 * onResume reloads, and the pairing countdown is reset by success, error or leaving. ID-card
 * scanning runs camera, OCR, validation and upload in that order.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.bean.Dev;
import com.ralnetro.gateway.install.bean.Gateway;
import com.ralnetro.gateway.install.bean.US;
import com.ralnetro.gateway.install.bean.WgDetile;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.tools.IDCard;
import com.ralnetro.gateway.install.tools.Tools;
import com.ralnetro.gateway.install.tools.lib.PermissionUtil;
import com.ralnetro.gateway.install.tools.lib.callback.PermissionResultCallBack;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WgDetileFragment extends BaseFragment {
    /**
     * Model filled piecemeal by gateway_detail replies and read by initView and the click
     * handlers; it lives as long as the fragment, so values from earlier replies persist.
     */
    private WgDetile detile=new WgDetile();
    public WgDetileFragment() {
        super(R.layout.wgdetile);
        // wg is static and read here during construction, so it must already hold the gateway; any
        // failure, such as wg being null, is swallowed and leaves the model's IMEI unset, and that
        // IMEI is later handed to ZrrFragment and LszrrFragment.
        try {
            detile.setImei(wg.getImei());
        }catch (Throwable throwable){}
    }
    static Gateway wg;
    TextView name,phone,card,jjlxrphone,addres,wgwz,glsb,zrr,installtime,ver;
    /**
     * Counts 20 seconds in 1-second steps while the gateway is in pairing mode; this one instance
     * is shared by the pair button, the set_pair reply, the error path and the back button.
     */
    MyCountDownTimer myCountDownTimer=new MyCountDownTimer(20000,1000);
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * While counting, the pair button is unclickable so set_pair cannot be sent again; the
         * label shows whole seconds left by integer division, e.g. 14600 ms left shows 14.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            abave.setClickable(false);
            abave.setText(String.format("网关已进入配对模式（%ds）",millisUntilFinished/1000));
        }

        /**
         * When the 20 seconds run out without a reply, the button returns to its idle label and
         * becomes clickable again.
         */
        @Override
        public void onFinish() {
            abave.setText("关联新设备");
            abave.setClickable(true);
        }
    }
    Button test,abave;
    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // title, left and right are header views from BaseFragment; the right icon toggles the
        // "more" panel through Click_Title_Right.
        title.setText(wg.getGl_name());
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.mipmap.ic_gateway_details_more);

        name=view.findViewById(R.id.name);
        phone=view.findViewById(R.id.phone);
        card=view.findViewById(R.id.card);
        jjlxrphone=view.findViewById(R.id.jjlxrnum);
        addres=view.findViewById(R.id.address);
        wgwz=view.findViewById(R.id.wgwz);
        glsb=view.findViewById(R.id.bjnum);
        zrr=view.findViewById(R.id.zrr);
        installtime=view.findViewById(R.id.time);
        ver=view.findViewById(R.id.version);
        test=view.findViewById(R.id.test);
        abave=view.findViewById(R.id.abave);
        // All these views route taps to this fragment, whose Click override dispatches on view id.
        test.setOnClickListener(this);
        abave.setOnClickListener(this);
        view.findViewById(R.id.glbjsbclick).setOnClickListener(this);
        view.findViewById(R.id.addressclick).setOnClickListener(this);
        view.findViewById(R.id.jjlxrclick).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.zrrclick).setOnClickListener(this);
    }

    @Override
    public void Click_Title_Right() {
        // A hidden (GONE) panel becomes visible; any other state hides it.
        if(getView().findViewById(R.id.more).getVisibility()==View.GONE){
            getView().findViewById(R.id.more).setVisibility(View.VISIBLE);
        }else{
            getView().findViewById(R.id.more).setVisibility(View.GONE);
        }
    }
    /**
     * Copies detile into the views, masking personal data; called after a gateway_detail reply has
     * been parsed.
     */
    private void initView(){
        if(detile!=null){
            name.setText(detile.getUser_name());
            String phone_str=detile.getPhone();
            // A non-empty phone keeps its first three and last four characters, e.g. 13812345678
            // shows as 138 **** 5678.
            if(!TextUtils.isEmpty(phone_str))
                phone_str=phone_str.substring(0,3)+" **** "+phone_str.substring(phone_str.length()-4);
            phone.setText(phone_str);
            String id=detile.getId_num();
            // IDs of 10 characters or fewer are shown unmasked; longer ones keep three leading and
            // two trailing characters, e.g. ABCDEFGHIJKLMNOPQR becomes ABC*** **** **QR.
            if(!TextUtils.isEmpty(id)&&id.length()>10)
                id=id.substring(0,3)+"*** **** **"+id.substring(id.length()-2);
            card.setText(id);
            int jjlxr_num=0;
            if(detile.getPhones()!=null)
                jjlxr_num=detile.getPhones().length;
            // The view's tag holds the format string, filled with the count of emergency contacts,
            // zero when none were sent.
            jjlxrphone.setText(String.format(jjlxrphone.getTag().toString(),jjlxr_num));
            addres.setText(detile.getAddress());
            wgwz.setText(detile.getPosition());
            // Second and third responsible persons' names are joined with "、"; if the second has
            // no name, only the third's name is used, and with neither the field stays empty.
            String zrr_str="";
            if(detile.getSecond()!=null)
                zrr_str=detile.getSecond().getName();
            if(TextUtils.isEmpty(zrr_str)){
                if(detile.getThird()!=null)
                    zrr_str=detile.getThird().getName();
            }else{
                if(detile.getThird()!=null)
                    zrr_str+="、"+detile.getThird().getName();
            }
            zrr.setText(zrr_str);
            int bj_num=0;
            if(detile.getDevs()!=null)
                bj_num=detile.getDevs().size();
            // Like the contacts line, the tag is a format string taking the number of associated
            // devices.
            glsb.setText(String.format(glsb.getTag().toString(),bj_num));
            // An install time of 0 shows blank rather than a formatted date.
            installtime.setText(detile.getInstall_time()==0?"":Tools.formatData(detile.getInstall_time()));
            String em="";
            // Version is shown with a "v" prefix only when present, e.g. 1.2 becomes v1.2.
            if(!TextUtils.isEmpty(detile.getVer()))
                em="v"+detile.getVer();
            ver.setText(em);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isRefresh starts true so the first resume loads details; the edit flow's permission
        // callbacks set it false, so a resume that finds it false skips one reload and re-arms the
        // flag, and onActivityResult sets it true again after the camera returns.
        if(isRefresh){
            showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"正在刷新设备信息，请稍后",null,null,-1);
            putAllReq("gateway_detail");
        }else{
            isRefresh=true;
        }
    }

    @Override
    public JSONObject getReqStr(String act) throws Throwable {
        // Every action, including check_gateway, remove_device and set_pair, sends the same body
        // holding only the gateway IMEI; the action name is not used here.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("imei",wg.getImei());
        return jsonObject;
    }

    @Override
    public void handleReq(JSONObject obj) {
        try{
            // Dispatches on the action echoed in the reply; any action not matched below triggers
            // a fresh detail load.
            String act=obj.getString("act");
            if(act.equals("gateway_detail")){

                // Each field is set only when isJsonName accepts its key, so fields missing from a
                // reply keep the values of earlier replies rather than being cleared.
                JSONObject json=obj.getJSONObject("data");
                if(isJsonName("name",json))
                    detile.setName(json.getString("name"));
                if(isJsonName("user_name",json))
                    detile.setUser_name(json.getString("user_name"));
                if(isJsonName("id_num",json))
                    detile.setId_num(json.getString("id_num"));
                if(isJsonName("phone",json))
                    detile.setPhone(json.getString("phone"));
                // Replaces the whole contacts array; an empty JSON array yields a zero-length
                // array, which shows a count of 0 and makes the contacts tap show nothing.
                if(isJsonName("phones",json)){
                    JSONArray jsonArray=json.getJSONArray("phones");
                    String[] phones=new String[jsonArray.length()];
                    for(int i=0;i<jsonArray.length();i++){
                        phones[i]=jsonArray.getString(i);
                    }
                    detile.setPhones(phones);
                }
                // Each responsible person gets a fresh US object, so a person missing from this
                // reply keeps the one set by an earlier reply.
                if(isJsonName("liable",json)){
                    JSONObject jsonobj=json.getJSONObject("liable");
                    if(isJsonName("second",jsonobj)){
                        JSONObject jo=jsonobj.getJSONObject("second");
                        US us=new US();
                        if(isJsonName("name",jo))
                            us.setName(jo.getString("name"));
                        if(isJsonName("phone",jo))
                            us.setPhone(jo.getString("phone"));
                        detile.setSecond(us);
                    }
                    if(isJsonName("third",jsonobj)){
                        JSONObject jo=jsonobj.getJSONObject("third");
                        US us=new US();
                        if(isJsonName("name",jo))
                            us.setName(jo.getString("name"));
                        if(isJsonName("phone",jo))
                            us.setPhone(jo.getString("phone"));
                        detile.setThird(us);
                    }
                }
                // Builds a new device list in reply order and replaces the old one; this list is
                // what the device-list button copies into DevListFragment.
                if(isJsonName("devs",json)){
                    JSONArray jsonArray=json.getJSONArray("devs");
                    List<Dev> devs=new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        Dev dev=new Dev();
                        if(isJsonName("dev",jsonObject))
                            dev.setDev(jsonObject.getString("dev"));
                        if(isJsonName("name",jsonObject))
                            dev.setName(jsonObject.getString("name"));
                        if(isJsonName("type",jsonObject))
                            dev.setType(jsonObject.getString("type"));
                        if(isJsonName("position",jsonObject))
                            dev.setPosition(jsonObject.getString("position"));
                        if(isJsonName("imei",jsonObject))
                            dev.setImei(jsonObject.getString("imei"));
                        if(isJsonName("online",jsonObject))
                            dev.setOnline(jsonObject.getInt("online"));
                        if(isJsonName("link_time",jsonObject))
                            dev.setLink_time(jsonObject.getLong("link_time"));
                        if(isJsonName("ver",jsonObject))
                            dev.setVer(jsonObject.getString("ver"));
                        if(isJsonName("icon_url",jsonObject))
                            dev.setIcon_url(jsonObject.getString("icon_url"));
                        devs.add(dev);
                    }
                    detile.setDevs(devs);
                }
                if(isJsonName("address",json))
                    detile.setAddress(json.getString("address"));
                if(isJsonName("position",json))
                    detile.setPosition(json.getString("position"));
                if(isJsonName("install_time",json))
                    detile.setInstall_time(json.getLong("install_time"));
                if(isJsonName("ver",json))
                    detile.setVer(json.getString("ver"));
                // The views refresh only after every field has parsed; an exception skips this and
                // is caught below, leaving the model partly updated.
                initView();
            }else if(act.equals("check_gateway")){
                showDialog(StaticManager.Dialog_Type_Msg,null,"测试成功",null,null,-1);
            }else if(act.equals("remove_device")){
                // A successful unbind leaves this page.
                activityInterface.back();
            }else if(act.equals("upload_id_image_user")){
                // The server-side id of the uploaded ID image and this gateway's IMEI are handed
                // to ZrrFragment through static fields before switching to its page; a reply
                // without data stays here.
                if(obj.has("data")&&!obj.isNull("data")){
                    ZrrFragment.id=obj.getJSONObject("data").getString("id");
                    ZrrFragment.imei=detile.getImei();
                    activityInterface.setPage(StaticManager.Handle_Page_zzrxxqr,null);
                }
            }else if(act.equals("set_pair")){
                // Pairing succeeded before the 20 seconds ran out, so the countdown is stopped and
                // the button reset by hand, because cancel does not call onFinish; the details
                // reload 3 seconds later so the device count can include the new device.
                showDialog(StaticManager.Dialog_Type_Msg,null,"关联成功",null,null,-1);
                myCountDownTimer.cancel();
                abave.setText("关联新设备");
                abave.setClickable(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        putAllReq("gateway_detail");
                    }
                },3000);

            }else{
                showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"正在刷新设备信息，请稍后",null,null,-1);
                putAllReq("gateway_detail");
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    @Override
    public void DIALOG_COMFIRM() {
        // Confirming the dialog unbinds the gateway; the remove_device reply closes the page.
        showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"解绑中",null,null,-1);
        putAllReq("remove_device");
    }

    @Override
    public void Click(View v) {
        super.Click(v);
        switch (v.getId()){
            case R.id.jjlxrclick:
                // Shows up to three contacts, filling missing slots with a "not added"
                // placeholder; with no contacts nothing is shown, and contacts past the third are
                // not listed.
                if(detile.getPhones()!=null&&detile.getPhones().length>0){
                    String str=String.format("联系人1:%s\n联系人2:%s\n联系人3:%s",detile.getPhones()[0],detile.getPhones().length>1?detile.getPhones()[1]:"暂未添加",detile.getPhones().length>2?detile.getPhones()[2]:"暂未添加");
                    showDialog(StaticManager.Dialog_Type_Pop_Txt,"紧急联系人电话",str,null,null,-1);
                }
                break;
            case R.id.zrrclick:
                String form="姓名：%s\n电话：%s";
                String text="第二责任人信息\n";
                // A person counts as missing when the object is null or its name is empty; a phone
                // is only shown alongside a name.
                if(detile.getSecond()==null||TextUtils.isEmpty(detile.getSecond().getName())){
                    text+="未添加";
                }else{
                    text+=String.format(form,detile.getSecond().getName(),detile.getSecond().getPhone());
                }
                text+="\n第三责任人信息\n";
                if(detile.getThird()==null||TextUtils.isEmpty(detile.getThird().getName())){
                    text+="未添加";
                }else{
                    text+=String.format(form,detile.getThird().getName(),detile.getThird().getPhone());
                }
                showDialog(StaticManager.Dialog_Type_Pop_Txt,"第二、三责任人",text,null,null,-1);
                break;
            case R.id.addressclick:
                showDialog(StaticManager.Dialog_Type_Pop_Txt,"地址",detile.getAddress(),null,null,-1);
                break;
            case R.id.glbjsbclick:
                // The shared static list is cleared first, so the device list page shows only this
                // gateway's devices (none while the details have not loaded).
                DevListFragment.list.clear();
                if (detile.getDevs() != null)
                    DevListFragment.list.addAll(detile.getDevs());
                activityInterface.setPage(StaticManager.Handle_Page_GLWGList,null);
                break;
            // test sends check_gateway; its reply shows a success message.
            case R.id.test:
                showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"测试中",null,null,-1);
                putAllReq("check_gateway");
                break;
            case R.id.abave:
                // The countdown starts as soon as the request is sent, not when the reply arrives;
                // the set_pair reply or ErrorBackToDo stops it early.
                putAllReq("set_pair");
                myCountDownTimer.start();
                break;
            case R.id.more:
                // Tapping the panel itself hides it again.
                getView().findViewById(R.id.more).setVisibility(View.GONE);
                break;
            case R.id.edit:
                // Camera and storage permissions are needed before the ID-card camera screen
                // opens; each callback except the rationale path clears isRefresh first, and that
                // path clears it after building its message, so the resume after the prompt does
                // not reload.
                PermissionUtil.getInstance().request(WgDetileFragment.this,new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        isRefresh=false;
                        // The camera writes the photo to the file from Tools.getSaveFile, the same
                        // path onActivityResult later reads, and is told to expect an ID card
                        // front.
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        intent.putExtra("outputFilePath",
                                Tools.getSaveFile(getActivity().getApplication()).getAbsolutePath());
                        intent.putExtra("contentType", "IDCardFront");
                        intent.putExtra("camara_code", camara_code);
                        startActivityForResult(intent, camara_code);
                    }

                    @Override
                    public void onPermissionGranted(String... permissions) {
                        isRefresh=false;
                    }

                    @Override
                    public void onPermissionDenied(String... permissions) {
                        isRefresh=false;
                        showDialog(StaticManager.Dialog_Type_Msg,"","请在设置中开启相机和存储权限",null,null,-1);
                    }

                    @Override
                    public void onRationalShow(String... permissions) {
                        // Builds a readable list of the permissions that need a rationale, joined
                        // with "、", e.g. CAMERA and WRITE_EXTERNAL_STORAGE give the camera label
                        // then the write label.
                        String name="";
                        for(String str:permissions){
                            if(str.equals(Manifest.permission.CAMERA)){
                                name+=(TextUtils.isEmpty(name)?"":"、")+"相机使用权限";
                            }
                            if(str.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                                name+=(TextUtils.isEmpty(name)?"":"、")+"手机读取权限";
                            }
                            if(str.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                name+=(TextUtils.isEmpty(name)?"":"、")+"手机写入权限";
                            }
                        }
                        isRefresh=false;
                        showDialog(StaticManager.Dialog_Type_Msg,"",name+"请求未通过，如需使用，可继续之前操作开启请求权限",null,null,-1);
                    }
                });

                break;
        }
    }

    /**
     * Last accepted OCR result; also shared with ZrrFragment through its static field.
     */
    IDCardResult cardResult=null;
    final int camara_code=10022;
    String file;
    /**
     * Runs OCR on the captured photo, validates the recognized ID number, then uploads the photo
     * with the name and number; the "upload_id_image_user" reply returns through handleReq.
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        file=filePath;
        final File file1=new File(file);
        param.setImageFile(file1);
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量，取值范围0~100
        param.setImageQuality(20);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(final IDCardResult result) {
                // Closes the "recognizing" dialog opened in onActivityResult before showing any
                // outcome.
                closeDialog();
                if (result != null) {
                    try {
                        // Rejects the result when no ID number was read or when
                        // IDCard.IDCardValidate refuses it; a ParseException from the validator is
                        // treated the same as an invalid ID.
                        if(result.getIdNumber()==null||TextUtils.isEmpty(result.getIdNumber().getWords())){
                            showDialog(StaticManager.Dialog_Type_Msg,null,"识别错误，请重试",null,null,-1);
                            return;
                        }else{
                            if(!IDCard.IDCardValidate(result.getIdNumber().getWords().toString())){
                                showDialog(StaticManager.Dialog_Type_Msg,null,"无效身份信息，请扫描真实身份证件",null,null,-1);
                                return;
                            }
                        }
                    }catch (ParseException e) {
                        showDialog(StaticManager.Dialog_Type_Msg,null,"无效身份信息，请扫描真实身份证件",null,null,-1);
                        return;
                    }
                    cardResult=result;
                    ZrrFragment.cardResult=result;
                    // The upload is posted to actionHandler rather than run inside the OCR
                    // callback; the name and number come from the result just validated.
                    actionHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> par=new HashMap<>();
                            par.put("name",result.getName().getWords());
                            par.put("id_num",result.getIdNumber().getWords());
                            par.put("session",StaticManager.user.getSession());
                            showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"正在上传，请稍后",null,null,-1);
                            // Sends the photo file itself together with the session token; the
                            // reply goes to this fragment's handleReq.
                            HttpUtils.httpPostFile(par,file1,"upload_id_image_user",WgDetileFragment.this);
                        }
                    });
                } else {
                    showDialog(StaticManager.Dialog_Type_Msg,null,"识别错误，请重试",null,null,-1);
                }
            }
            @Override
            public void onError(OCRError error) {
                closeDialog();
                showDialog(StaticManager.Dialog_Type_Msg,null,"识别失败，请重新拍照",null,null,-1);
            }
        });
    }
    boolean isRefresh=true;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ID-card camera request is handled; the flag is re-armed so the next resume
        // reloads details.
        if(requestCode == camara_code){
            isRefresh=true;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String contentType = data.getStringExtra("contentType");
                    // The photo is read from the fixed save path rather than from the result
                    // intent, matching the outputFilePath passed when the camera opened.
                    String filePath = Tools.getSaveFile(getContext().getApplicationContext()).getAbsolutePath();
                    if (! TextUtils.isEmpty(contentType)) {
                        if ("IDCardFront".equals(contentType)) {
                            showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"正在识别",null,null,-1);
                            recIDCard("front", filePath);
                            return;
                        }
                    }
                }
            }else if(resultCode == 10086){
                LszrrFragment.imei=detile.getImei();
                activityInterface.setPage(StaticManager.Handle_Page_Lszrr_Sel,null);
                return;
            }
            // Reached for a cancelled camera, a missing intent or a content type other than
            // IDCardFront.
            showDialog(StaticManager.Dialog_Type_Msg,null,"身份证信息读取失败，请重试!",null,null,-1);
        }
    }

    @Override
    public void ErrorBackToDo(String error) throws Throwable {
        // The error text is a JSON object naming the failed action; only a failed set_pair needs
        // cleanup, ending the countdown and restoring the button.
        JSONObject object=new JSONObject(error);
        String act=object.getString("act");
        if(act.equals("set_pair")){
            myCountDownTimer.cancel();
            abave.setText("关联新设备");
            abave.setClickable(true);
        }
    }

    @Override
    public void Click_Title_Left() {
        try {
            // The countdown is stopped before leaving so its ticks stop updating the button after
            // the page is gone; any failure here does not block navigating back.
            myCountDownTimer.cancel();
        }catch (Throwable throwable){}
        activityInterface.back();
    }
}
