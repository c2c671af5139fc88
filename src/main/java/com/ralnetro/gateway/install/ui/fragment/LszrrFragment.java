/*
 * Shows a list of people loaded by the "history_user" request and, when the page value is
 * Handle_Page_Lszrr_Sel, lets one row be picked and sent with the static imei. Replies arrive in
 * handleReq, which refills the shared list and redraws the adapter. The sel index ties the parts
 * together: row taps set it, getView marks the matching row, Click_Title_Right checks it before
 * asking for confirmation, and getReqStr reads it to build the "set_user_info" body that
 * DIALOG_COMFIRM sends.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.bean.Zrr;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LszrrFragment extends BaseFragment {
    /**
     * Page mode given to the one-argument constructor; only Handle_Page_Lszrr_Sel turns on the
     * confirm text and row selection.
     */
    private int page;
    /**
     * Decoded on each view creation and shared by every row: bitmap is each row's icon and
     * selbitmap marks the selected row.
     */
    private Bitmap bitmap;
    private Bitmap selbitmap;

    public LszrrFragment() {
        super(R.layout.list);

    }

    /**
     * Calls the no-argument constructor first so the layout is still passed to the base class,
     * then stores the mode.
     */
    @SuppressLint("ValidFragment")
    public LszrrFragment(int page) {
        this();
        this.page = page;
    }


    @Override

    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        title.setText("历史责任人");

        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        ListView listView = view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.emptyview1));
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_certificates);
        selbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_set_position_choice);
        listView.setAdapter(adapter);
        // In any other mode no click listener or confirm text is set, so sel only changes when
        // handleReq resets it.
        if (page == StaticManager.Handle_Page_Lszrr_Sel) {
            right_text.setText("确定");
            right_text.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sel = position;
                    adapter.notifyDataSetChanged();
                }
            });
        }
        putAllReq("history_user");
    }

    @Override
    public void Click_Title_Right() {

        // After any list reply sel is 0, so the first row starts out selected; with an empty
        // reply, 0 fails the size check and the prompt dialog is shown instead.
        if (sel >= 0 && sel < list.size()) {
            showDialog(StaticManager.Dialog_Type_Msg_YN, null, "确定选择该责任人？", null, null, -1);
        } else {
            showDialog(StaticManager.Dialog_Type_Msg, null, "请选择责任人", null, null, -1);
        }

    }

    @Override
    public JSONObject getReqStr(String act) throws Throwable {
        JSONObject jsonObject = null;
        if (act.equals("set_user_info")) {
            jsonObject = new JSONObject();
            Zrr zrr = list.get(sel);
            jsonObject.put("name", zrr.getName());
            jsonObject.put("id_num", zrr.getCard());
            jsonObject.put("phone", zrr.getPhone());
            jsonObject.put("imei", imei);

        }
        return jsonObject;
    }

    /**
     * MainFragment sets this from the chosen gateway before opening the selection page; it is sent
     * as the "imei" field.
     */
    public static String imei;

    @Override
    public void DIALOG_COMFIRM() {
        showDialog(StaticManager.Dialog_Type_Loding_Msg, null, "请稍后", null, null, -1);
        putAllReq("set_user_info");

    }

    /**
     * -1 means nothing is selected; the first list reply sets it to 0.
     */
    private int sel = -1;
    private List<Zrr> list = new ArrayList<>();

    @Override
    public void handleReq(JSONObject json) {
        try {
            // Any set_user_info reply shows the success dialog and switches to the main page.
            if (json.getString("act").equals("set_user_info")) {
                showDialog(StaticManager.Dialog_Type_Msg, null, "添加成功", null, null, -1);
                activityInterface.setPage(StaticManager.Handle_Page_Main, null);
            } else if (json.has("data") && !json.isNull("data")) {
                try {
                    JSONArray jsonArray = json.getJSONArray("data");
                    list.clear();
                    sel = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Zrr zrr = new Zrr();
                        zrr.setPhone(jsonObject.getString("phone"));
                        zrr.setName(jsonObject.getString("name"));
                        zrr.setCard(jsonObject.getString("id_num"));
                        list.add(zrr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the view always matches whatever the list now holds.
        adapter.notifyDataSetChanged();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Rows are inflated once and then reused through the Holder tag, so every field
                // below must be set again on each call.
                convertView = getLayoutInflater().inflate(R.layout.lszzr_item, null);
                holder = new Holder();
                holder.imageView = convertView.findViewById(R.id.image);
                holder.name = convertView.findViewById(R.id.name);
                holder.phone = convertView.findViewById(R.id.phone);
                holder.sel = convertView.findViewById(R.id.sel);
                holder.card = convertView.findViewById(R.id.card);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.imageView.setImageBitmap(bitmap);
            Zrr zrr = list.get(position);
            holder.name.setText(zrr.getName());
            holder.phone.setText(zrr.getPhone());

            String result = zrr.getCard();
            // Numbers longer than 10 characters keep the first 3 and last 2: "ABCDEFGHIJKLMNOPQR"
            // becomes "ABC*** **** **QR"; shorter or empty values are shown unchanged.
            if (!TextUtils.isEmpty(result) && result.length() > 10) {
                result = result.substring(0, 3) + "*** **** **" + result.substring(result.length() - 2);
            }
            holder.card.setText(result);
            // Other rows must clear the mark, since a reused view may still show an earlier
            // selection.
            if (position == sel) {
                holder.sel.setImageBitmap(selbitmap);
            } else {
                holder.sel.setImageBitmap(null);
            }
            return convertView;
        }

        class Holder {
            ImageView imageView, sel;
            TextView name, phone, card;
        }
    };
}
