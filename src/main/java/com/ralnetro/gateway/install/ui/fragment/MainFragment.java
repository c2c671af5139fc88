/*
 * Main page that lists gateways from paged "list_gateway" requests, filters them by the search
 * box, and routes a tapped gateway by its position_set and user_set flags. putAllReq wraps paging
 * and keyword into a message for the base handler; handleReq then either replaces the adapter rows
 * for page 0 or writes them at the page offset. A gateway without a user goes through camera
 * permission, an ID-card photo, OCR in recIDCard and a file upload, with sel holding that gateway
 * across these asynchronous steps until handleReq or onActivityResult opens the next page.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.ralnetro.gateway.install.bean.Gateway;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.tools.IDCard;
import com.ralnetro.gateway.install.tools.Tools;
import com.ralnetro.gateway.install.tools.lib.PermissionUtil;
import com.ralnetro.gateway.install.tools.lib.callback.PermissionResultCallBack;
import com.ralnetro.gateway.install.ui.base.ListFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends ListFragment {
    public MainFragment() {

        super(R.layout.page_main, R.layout.page_main_nolist);
    }

    Bitmap bitmap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoded once per fragment and drawn on every row by GatewayAdapter.getView.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_gateway_list);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(view, inflater, container, savedInstanceState);

        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_home_page_personal_center);
        right.setImageResource(R.mipmap.ic_home_page_news);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Gateway gateway = (Gateway) adapter.getItem(position);

                int page;
                // Checked in order: a gateway with no position goes to the add page, one with a
                // position but no user needs an ID-card photo, and only one with both set opens
                // the detail page.
                if (gateway.getPosition_set() == 0) {
                    AddADDFragment.imei = gateway.getImei();
                    page = StaticManager.Handle_Page_Add_ADD;
                } else if (gateway.getUser_set() == 0) {
                    PermissionUtil.getInstance().request(MainFragment.this, new String[]
                            {Manifest.permission.CAMERA}, new PermissionResultCallBack() {
                        @Override
                        public void onPermissionGranted() {

                            // Kept so handleReq and onActivityResult know which gateway the photo
                            // and upload belong to after the camera returns.
                            sel = gateway;
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            intent.putExtra("outputFilePath",
                                    Tools.getSaveFile(getActivity().getApplication()).getAbsolutePath());
                            intent.putExtra("contentType", "IDCardFront");
                            // The same code comes back as requestCode in onActivityResult, where
                            // it selects the ID-card branch.
                            intent.putExtra("camara_code", camara);
                            startActivityForResult(intent, camara);
                        }

                        @Override
                        public void onPermissionGranted(String... permission) {

                        }

                        @Override
                        public void onPermissionDenied(String... permission) {

                            showDialog(StaticManager.Dialog_Type_Msg, "", "相机使用权限已被禁止，如需使用，可在系统设置中开启",
                                    null, null, -1);
                            // Stops the next onResume from reloading the list; onResume then sets
                            // the flag back to true.
                            isrefresh = false;

                        }

                        @Override
                        public void onRationalShow(String... permission) {

                            isrefresh = false;

                            showDialog(StaticManager.Dialog_Type_Msg, "", "相机使用权限请求未通过，如需使用，可继续之前操作开启请求", null, null, -1);
                        }
                    });
                    // Skips setPage here; the next page is only chosen after the camera, OCR and
                    // upload steps finish.
                    return;
                } else {
                    page = StaticManager.Handle_Page_WgDetile;
                    WgDetileFragment.wg = gateway;
                    DevDetile.title_txt = gateway.getGl_name();
                }
                activityInterface.setPage(page, null);
            }
        });
        text = view.findViewById(R.id.searchtxt);
        // Every keystroke calls refresh, restarting from page 0 with the current text as keyword,
        // so each change sends its own request.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                refresh();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.setAdapter(adapter);
        view.findViewById(R.id.click).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);

        // Starts in the expanded state with the add button shown; Click toggles the icon and the
        // button together.
        img = R.mipmap.ic_home_page_drop_down;
        view.findViewById(R.id.add).setVisibility(View.VISIBLE);
    }


    @Override
    public void ErrorFinish() {
        empty.refreshComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public void Click_Title_Right() {
        activityInterface.setPage(StaticManager.Handle_Page_MessageList, null);
    }

    int img;

    @Override
    public void Click(View v) {
        super.Click(v);
        switch (v.getId()) {

            case R.id.click:

                ImageView imageView = (ImageView) v;
                // The stored resource id, not the view, records the state: pull means collapsed,
                // so the next tap expands and shows the add button, and the other way round.
                if (img == R.mipmap.ic_home_page_pull) {
                    img = R.mipmap.ic_home_page_drop_down;
                    getView().findViewById(R.id.add).setVisibility(View.VISIBLE);
                } else {
                    img = R.mipmap.ic_home_page_pull;
                    getView().findViewById(R.id.add).setVisibility(View.GONE);
                }
                imageView.setImageResource(img);
                break;
            case R.id.add:
                AddFragment.imei = "9o59b64ec39c9c1";
                // The scanner needs the camera; its reply comes back under request code 188 and is
                // handled in onActivityResult.
                PermissionUtil.getInstance().request(this, new String[]
                        {Manifest.permission.CAMERA}, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        startActivityForResult(new Intent("gjc.SCAN").
                                putExtra("return_scanner_result", false).putExtra("extra_laser_line_mode", 0).
                                putExtra("extra_scan_mode", 1).
                                putExtra("EXTRA_SHOW_THUMBNAIL", false).
                                putExtra("EXTRA_SCAN_FULL_SCREEN", false).
                                putExtra("EXTRA_HIDE_LASER_FRAME", false), 188);
                    }

                    @Override
                    public void onPermissionGranted(String... permission) {

                    }

                    @Override
                    public void onPermissionDenied(String... permission) {

                        showDialog(StaticManager.Dialog_Type_Msg, "", "相机使用权限已被禁止，如需使用，可在系统设置中开启",
                                null, null, -1);
                        isrefresh = false;

                    }

                    @Override
                    public void onRationalShow(String... permission) {

                        isrefresh = false;

                        showDialog(StaticManager.Dialog_Type_Msg, "", "相机使用权限请求未通过，如需使用，可继续之前操作开启请求", null, null, -1);
                    }
                });

                break;
        }

    }


    @Override
    public boolean Back() {
        return true;
    }

    @Override
    public void refresh() {
        // Resets paging and asks for the first screenSize rows; the page-0 reply replaces the
        // adapter's rows.
        page = 0;
        putAllReq("list_gateway", page, screenSize, text.getText().toString());
    }

    EditText text;

    GatewayAdapter adapter = new GatewayAdapter();

    @Override
    public void handleReq(JSONObject json) {
        try {

            // The upload reply carries the id the confirmation page needs, and sel supplies the
            // imei of the gateway the photo was taken for.
            if (json.getString("act").equals("upload_id_image_user"))
            {
                json = json.getJSONObject("data");
                ZrrFragment.id = json.getString("id");
                ZrrFragment.imei = sel.getImei();
                activityInterface.setPage(StaticManager.Handle_Page_zzrxxqr, null);

            } else {
                // The sent request is read back from "req", and its page and size decide whether
                // the rows replace the list or overwrite one slice of it.
                JSONObject reqjson = json.getJSONObject("req");
                JSONArray jsonArray = json.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    List<Gateway> gateways = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = jsonArray.getJSONObject(i);
                        Gateway gateway = new Gateway();
                        gateway.setAddress(json.getString("address"));
                        gateway.setGl_name(json.getString("gl_name"));
                        gateway.setImei(json.getString("imei"));
                        gateway.setOnline(json.getInt("online"));
                        gateway.setPosition_set(json.getInt("position_set"));
                        gateway.setUser_set(json.getInt("user_set"));
                        gateways.add(gateway);
                    }
                    if (reqjson.getJSONObject("data").getInt("page") == 0) {
                        adapter.setList(gateways);
                    } else {
                        adapter.add(gateways, reqjson.getJSONObject("data").getInt("page"),
                                reqjson.getJSONObject("data").getInt("size"));
                    }
                    checkEmptyView(adapter);
                    adapter.notifyDataSetChanged();
                } else if (json.getJSONObject("req").getJSONObject("data").getInt("page") == 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    checkEmptyView(adapter);
                }
                empty.refreshComplete();
                refreshLayout.refreshComplete();
            }
        } catch (Throwable e) {
            callBackException("请求失败，请检查网络设置");
        }

    }

    private class GatewayAdapter extends BaseAdapter {

        public GatewayAdapter() {
            // The adapter fills the fragment's list field instead of keeping its own, so
            // LoadMoreBegin, handleReq and getView all see the same rows.
            list = new ArrayList<>();
        }


        // Writes one page of results into the list at the page's offset
        public void add(List<Gateway> gateways, int page, int setSize) {
            // Example with page 2, setSize 10, 4 new gateways and 27 old rows: i 20 to 23
            // overwrite rows 20 to 23, then each later i removes index 24 while the list is longer
            // than 24, going from 27 to 24 rows.
            for (int i = page * setSize; i < (page + 1) * setSize; i++) {
                if (gateways.size() > i - page * setSize) {
                    Gateway gateway = gateways.get(i - page * setSize);
                    if (list.size() > i) {
                        list.set(i, gateway);
                    } else {
                        list.add(gateway);
                    }
                } else if (list.size() > page * setSize + gateways.size()) {
                    list.remove(page * setSize + gateways.size());
                }
            }
            notifyDataSetChanged();
        }

        public void setList(List<Gateway> gateways) {
            list.clear();
            list.addAll(gateways);
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.main_item, null);
                holder = new Holder();
                holder.imageView = convertView.findViewById(R.id.image);
                holder.title = convertView.findViewById(R.id.title);
                holder.body = convertView.findViewById(R.id.body);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.imageView.setImageBitmap(bitmap);
            Gateway gateway = (Gateway) list.get(position);
            holder.title.setText(gateway.getGl_name());
            holder.body.setText(gateway.getAddress());
            // Online gateways (online == 1) get the normal text colour; any other value gets the
            // hint colour.
            int color = gateway.getOnline() == 1 ? R.color.textcolor : R.color.tishifontcolor;
            holder.title.setTextColor(getResources().getColor(color));

            return convertView;
        }

        private class Holder {
            ImageView imageView;
            TextView title, body;
        }
    }

    private Gateway sel;

    @Override
    public void LoadMoreBegin(PtrFrameLayout frame) {
        // The page only advances when the list is non-empty and holds a whole number of pages:
        // with screenSize 10, 20 rows request page 2, while 15 rows request the same page again to
        // fill its gap.
        if (list.size() > 0 && list.size() % screenSize == 0) {
            page += 1;
        }
        putAllReq("list_gateway", page, screenSize, text.getText().toString());

    }

    @Override
    public void LoadRefreshBegin(PtrFrameLayout frame) {
        // Reloads everything loaded so far in one page-0 request: with screenSize 10 and page 2 it
        // asks for 30 rows, and handleReq replaces the list with them.
        putAllReq("list_gateway", 0, screenSize * (page + 1), text.getText().toString());
    }

    /**
     * Builds the request envelope with act, platform and, when logged in, the session, then hands
     * it to the base handler as an Http_Connect message. A failure while building is only printed,
     * and the partly built JSON is still sent.
     */
    public synchronized JSONObject putAllReq(String act, int page, int size, String keyword) {
        JSONObject json = new JSONObject();
        try {
            json.put("act", act);
            json.put("system", "android");
            if (activityInterface.isLogin()) {
                json.put("session", activityInterface.getSession());
            }
            json.put("data", getReqStr(page, size, keyword));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        handler.obtainMessage(StaticManager.Http_Connect, json).sendToTarget();
        return json;
    }

    public JSONObject getReqStr(int page, int size, String keyword) throws Throwable {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", page);
        jsonObject.put("size", size);
        // The key_word field is left out when the search box is empty, so an empty search is sent
        // as an unfiltered request.
        if (!TextUtils.isEmpty(keyword)) {
            jsonObject.put("key_word", keyword);
        }

        return jsonObject;
    }

    boolean isrefresh = true;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads all loaded pages on return to this page, except once after a permission dialog
        // set isrefresh to false.
        if (isrefresh)
            LoadRefreshBegin(refreshLayout);
        else isrefresh = true;
    }

    @Override
    public void resume() {
        refresh();
    }


    @Override
    public void Click_Title_Left() {
        activityInterface.setPage(StaticManager.Handle_Page_My, null);
    }

    /**
     * Request code for the ID-card camera screen; it is also put in the intent as "camara_code".
     */
    int camara = 10022;

    IDCardResult cardResult = null;

    String file;

    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        file = filePath;
        final File imageFile = new File(file);
        param.setImageFile(imageFile);

        param.setIdCardSide(idCardSide);

        param.setDetectDirection(true);

        param.setImageQuality(20);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                closeDialog();
                // A null result only closes the dialog and shows no message.
                if (result != null) {
                    try {
                        if (result.getIdNumber() != null && !TextUtils.isEmpty(result.getIdNumber().getWords())) {
                            // Only a number that IDCard.IDCardValidate accepts goes on; a rejected
                            // number, a ParseException from the check, or a missing number each
                            // show a dialog and stop before any upload.
                            if (IDCard.IDCardValidate(result.getIdNumber().getWords().toString())) {
                            } else {
                                showDialog(StaticManager.Dialog_Type_Msg, null, "无效身份信息，请扫描真实身份证件", null, null, -1);
                                return;
                            }
                        } else {
                            showDialog(StaticManager.Dialog_Type_Msg, null, "识别错误，请重试", null, null, -1);
                            return;
                        }
                    } catch (ParseException e) {
                        showDialog(StaticManager.Dialog_Type_Msg, null, "无效身份信息，请扫描真实身份证件", null, null, -1);
                        return;
                    }
                    // Stored both here and in ZrrFragment so the following page can read the
                    // recognised card.
                    cardResult = result;
                    ZrrFragment.cardResult = result;
                    // The upload runs on actionHandler instead of inside the OCR callback. It
                    // sends the OCR name and number with the user's session, and handleReq has a
                    // branch for the "upload_id_image_user" reply.
                    actionHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<>();
                            params.put("name", result.getName().getWords());
                            params.put("id_num", result.getIdNumber().getWords());
                            params.put("session", StaticManager.user.getSession());
                            showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "正在上传，请稍后", null, null, -1);
                            HttpUtils.httpPostFile(params, imageFile, "upload_id_image_user", MainFragment.this);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner's "result" extra becomes the imei for page 6.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            AddFragment.imei = data.getExtras().getString("result");
            activityInterface.setPage(StaticManager.Handle_Page_Add, null);
        } else if (requestCode == camara) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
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
                LszrrFragment.imei = sel.getImei();
                activityInterface.setPage(StaticManager.Handle_Page_Lszrr_Sel, null);
                return;
            }
            // Every other outcome of the ID-card request, such as a cancel, missing data or a
            // non-front type, ends here with the retry message.
            showDialog(StaticManager.Dialog_Type_Msg, null, "身份证信息读取失败，请重试!", null, null, -1);
        }
    }
}
