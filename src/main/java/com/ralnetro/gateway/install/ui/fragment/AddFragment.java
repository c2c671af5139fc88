/*
 * Collects a new gateway's name, region, community name and street address, checks them when the
 * next button is pressed, and then calls putAllReq with "input_gateway_info". The region (sheng,
 * shi, qu plus the area code in code) comes from one of two places. One is the picker started with
 * request code 11 and read back in onActivityResult. The other is the gps button, which feeds a
 * location to updateView; updateView sends a reverse-geocode query through HttpUtils.postAddress,
 * and backAddress turns the reply into names and looks up the code in the province.xml asset.
 * handleReq passes imei on to AddADDFragment.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.threellevellinkage.CityActivity;
import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.tools.lib.PermissionUtil;
import com.ralnetro.gateway.install.tools.lib.callback.PermissionResultCallBack;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFragment extends BaseFragment {


    private EditText name;
    private TextView dq;
    /**
     * Public and static, so it holds whatever was last stored in it; getReqStr sends it as "imei",
     * and handleReq copies it into AddADDFragment.imei.
     */
    public static String imei = "";
    private EditText addname;
    private EditText address;
    /**
     * sheng, shi and qu are always set together, either by backAddress or by onActivityResult; the
     * next button requires all three to be non-empty but does not check code.
     */
    private String sheng;
    private String shi;
    private String qu;
    private String code;
    private LocationManager locationManager;
    /**
     * Chosen in the permission callback: the network provider is preferred, and GPS is used only
     * if the network provider is not enabled.
     */
    private String provider;
    /**
     * Both location permissions are requested through PermissionUtil before any LocationManager
     * query is made.
     */
    private static final String[] MULTI_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    public AddFragment() {
        super(R.layout.addwg);
    }

    @Override
    public void onCreateView(View v, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        title.setText("网关信息");

        dq = v.findViewById(R.id.dq);
        dq.setOnClickListener(this);
        name = v.findViewById(R.id.name);
        addname = v.findViewById(R.id.addname);
        address = v.findViewById(R.id.address);
        v.findViewById(R.id.next).setOnClickListener(this);
        v.findViewById(R.id.gps).setOnClickListener(this);
    }

    /**
     * A null location is ignored, so nothing is sent and the region stays unchanged.
     */
    private void updateView(Location loc) {
        if (loc != null) {
            // %f formats with Locale.US, so the query has decimal points whatever the phone's
            // locale.
            String postion = "http://maps.google.cn/maps/api/geocode/json?latlng=%f,%f&language=CN";
            // %f prints six decimals, so latitude 31.5 and longitude 121.25 give
            // "latlng=31.500000,121.250000".
            postion = String.format(Locale.US, postion, loc.getLatitude(), loc.getLongitude());
            HttpUtils.postAddress(postion, this);
        }
    }

    @Override
    public void backAddress(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // The region and its code change together, only once the code is found.
            String sheng = null, shi = null, qu = null;

            // Only the first result is read; an empty results array makes getJSONObject(0) throw,
            // which ends in the catch below.
            JSONArray address_components = jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
            for (int i = 0; i < address_components.length(); i++) {
                JSONObject jsonObject1 = address_components.getJSONObject(i);
                // The match is an exact comparison of long_name, so a country name spelled
                // differently is never found.
                if (jsonObject1.getString("long_name").equals("中国")) {
                    // The three entries just before the country entry are read as province, city
                    // and district in that order; a country entry at index 0, 1 or 2 makes the
                    // index negative and the lookup throws, which the catch below swallows,
                    // leaving the region as it was.
                    sheng = address_components.getJSONObject(i - 1).getString("long_name");
                    shi = address_components.getJSONObject(i - 2).getString("long_name");
                    qu = address_components.getJSONObject(i - 3).getString("long_name");
                    break;
                }
            }
            // If no country entry was found, qu is null and the search below throws.
            InputStream inputStream = getContext().getAssets().open("province.xml");
            int lenght = inputStream.available();
            byte[] buffer = new byte[lenght];
            inputStream.read(buffer);
            inputStream.close();
            String s = new String(buffer);
            // The area code is found by plain text search: the first occurrence of the district
            // name, then the next id="..." attribute after it. A district name that also appears
            // earlier in the file yields a wrong code; a missing one leaves the region as it was.
            int i = s.indexOf(qu);
            if (i < 0) throw new IllegalArgumentException(qu);
            // One character after the name is skipped. For example, with qu "ABC" and text ABC"
            // id="110101", the rest is  id="110101", and the next two steps cut out 110101 as the
            // code.
            String substring = s.substring(i + qu.length() + 1);
            int i1 = substring.indexOf("id=\"");
            String substring1 = substring.substring(i1 + 4);
            code = substring1.substring(0, substring1.indexOf("\""));
            // Fields are assigned only after the code lookup succeeds, so a failed lookup never
            // leaves names without a matching code.
            this.sheng = sheng;
            this.shi = shi;
            this.qu = qu;
            dq.setText(String.format("%s-%s-%s", sheng, shi, qu));
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK and leaves the region
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 11 is the request code used when dq starts CityActivity; the result from the
                // settings screen (request code 0) matches no case and is ignored.
                case 11:
                    code = data.getStringExtra("code");
                    sheng = data.getStringExtra("sheng");
                    shi = data.getStringExtra("shi");
                    qu = data.getStringExtra("qu");
                    dq.setText(String.format("%s-%s-%s", sheng, shi, qu));
                    break;
            }
        }
    }


    @Override
    public void Click_Title_Left() {
        // The back arrow jumps to the main page rather than popping one step.
        activityInterface.backto(StaticManager.Handle_Page_Main);
    }

    /**
     * Shows a dialog only when the GPS provider is disabled; it does not wait for the user, so the
     * caller carries on right after it.
     */
    private void GPSisopen(LocationManager locationManager) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("请打开GPS连接");
            builder.setMessage("为了获取定位服务，请先打开GPS");

            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); //设置完成后返回到原来的界面
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Location calls below run only inside onPermissionGranted, after PermissionUtil has requested
     * MULTI_PERMISSIONS.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Checks run in order and only the first failure is shown; the field id passed to
                // showDialog is given back to isDissmiss, which makes that field focusable again.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入名称", null, null, name.getId());
                } else if (name.getText().toString().length() >= 15) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "设备名称长度只能小于15个字符", null, null, name.getId());
                } else if (TextUtils.isEmpty(sheng) || TextUtils.isEmpty(shi) || TextUtils.isEmpty(qu)) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请选择地区", null, null, -1);
                } else if (TextUtils.isEmpty(addname.getText().toString())) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入小区名称", null, null, addname.getId());

                } else if (TextUtils.isEmpty(address.getText().toString())) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "请输入详细地址", null, null, address.getId());
                } else if (address.getText().toString().length() > 20) {
                    showDialog(StaticManager.Dialog_Type_Msg, null, "详细地址不能超过20个字符", null, null, address.getId());
                } else {
                    putAllReq("input_gateway_info");
                }
                break;
            case R.id.dq:

                Intent intent = new Intent(getContext(), CityActivity.class);
                startActivityForResult(intent, 11);
                break;
            case R.id.gps:
                // Enabled providers are listed at click time, before the permission request, and
                // the callback uses this snapshot.
                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                final List<String> list = locationManager.getProviders(true);
                PermissionUtil.getInstance().request(this, MULTI_PERMISSIONS, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {

                        if (list.contains(LocationManager.NETWORK_PROVIDER)) {
                            provider = LocationManager.NETWORK_PROVIDER;
                        } else if (list.contains(LocationManager.GPS_PROVIDER)) {
                            provider = LocationManager.GPS_PROVIDER;
                        } else {
                            Toast.makeText(getContext(), "请检查网络或GPS是否打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Location loc = locationManager.getLastKnownLocation(provider);
                        if (loc != null) {
                            updateView(loc);

                        } else {
                            // Falls back to the network provider's last fix, which repeats the
                            // first query if provider was already the network provider.
                            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (loc != null) {
                                updateView(loc);
                            } else {
                                // This local variable hides the field, and the listener below
                                // removes itself through it.
                                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                                GPSisopen(locationManager);
                                // Updates every 1000 ms or 8 m at most; the listener unregisters
                                // after its first fix, so one click produces at most one geocode
                                // query.
                                locationManager.requestLocationUpdates(provider, 1000, 8, new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        updateView(location);
                                        locationManager.removeUpdates(this);
                                    }

                                    @Override
                                    public void onStatusChanged(String s, int i, Bundle bundle) {

                                    }

                                    @Override
                                    public void onProviderEnabled(String s) {

                                    }

                                    @Override
                                    public void onProviderDisabled(String s) {

                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onPermissionGranted(String... Permission) {

                    }

                    @Override
                    public void onPermissionDenied(String... Permission) {

                        showDialog(StaticManager.Dialog_Type_Msg, "", "定位权限已被禁止，如需使用，可在系统设置中开启", null, null, -1);

                    }

                    @Override
                    public void onRationalShow(String... Permission) {
                        showDialog(StaticManager.Dialog_Type_Msg, "", "定位权限请求未通过，如需使用，可继续之前操作开启请求", null, null, -1);

                    }
                });
                break;
        }
    }

    @Override
    public JSONObject getReqStr(String Act) throws Throwable {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gl_name", name.getText().toString());
        jsonObject.put("imei", imei);
        jsonObject.put("area_code", code);
        jsonObject.put("village", addname.getText().toString());
        jsonObject.put("address", address.getText().toString());
        return jsonObject;
    }

    @Override
    public void handleReq(JSONObject jsobj) {
        AddADDFragment.imei = imei;
        activityInterface.setPage(StaticManager.Handle_Page_Add_ADD, null);
    }

    @Override
    public boolean isDissmiss(int id) {
        // -1 means the dialog is tied to no field; otherwise that field is made focusable by touch
        // and by key.
        if (id >= 0) {
            getView().findViewById(id).setFocusable(true);
            getView().findViewById(id).setFocusableInTouchMode(true);
        }
        return true;
    }


}
