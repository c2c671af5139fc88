/*
 * Shows a list of devices, each row with an icon, the device name and its position text or a
 * prompt to set it. Rows read from a static device list. A device without an icon URL gets a
 * bundled bitmap from a per-fragment map keyed by device type and online state. A device with an
 * icon URL gets a drawable from the shared cache in StaticManager, which a background task fills
 * by downloading the image and then rebinding the adapter. Tapping a row stores the device for the
 * detail page and opens either the address page or the detail page. onCreateView must fill the
 * bitmap map before it attaches the adapter.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import com.ralnetro.gateway.install.bean.Dev;
import com.ralnetro.gateway.install.ui.base.BaseFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevListFragment  extends BaseFragment{
    ListView listView;
    /**
     * Binds rows to the static list; the item id is just the position, so ids change whenever the
     * list contents change.
     */
    BaseAdapter adapter = new BaseAdapter() {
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
            // Reuses the row's Holder when the list hands back a recycled view, so findViewById
            // runs only once per inflated row.
            Holder holder = null;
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
            Dev dev = list.get(position);

            // A device with no icon URL uses a bundled bitmap keyed by its type string plus _1
            // when online is above zero, else _0; for example type 0x00020005 with online 2 gives
            // key 0x00020005_1. A key missing from the map yields null, which leaves the image
            // empty.
            if (TextUtils.isEmpty(dev.getIcon_url())) {
                holder.imageView.setImageBitmap(bitmap.get(dev.getDev() + "_" + (dev.getOnline() > 0 ? 1 : 0)));
            } else {
                // On a cache miss a download starts for this row. Several rows with the same URL
                // can each start one before the first finishes, and the cache keeps whichever
                // result is stored first.
                if (StaticManager.dev_image.get(dev.getIcon_url()) == null) {
                    ImageTask task = new ImageTask();
                    task.execute(dev);
                    holder.imageView.setTag(dev);
                } else {
                    holder.imageView.setImageDrawable(StaticManager.dev_image.get(dev.getIcon_url()));
                }

            }
            holder.title.setText(dev.getName());
            // An empty position shows a prompt to set it instead; the click handler sends such
            // devices to the address page.
            holder.body.setText(TextUtils.isEmpty(dev.getPosition()) ? "点击设置" : dev.getPosition());
            return convertView;
        }

        class Holder {
            ImageView imageView;
            TextView title;
            TextView body;
        }
    };
    /**
     * Static, so every instance of this fragment shares the device list.
     */
    static List<Dev> list = new ArrayList<>();
    /**
     * Bundled icons keyed as type_state, filled in onCreateView; per instance, so it is rebuilt
     * each time the view is created.
     */
    Map<String, Bitmap> bitmap = new HashMap<String, Bitmap>();
    /**
     * Index of the last tapped row, shared by every instance like the list.
     */
    static int sel = 0;

    public DevListFragment(){
        super(R.layout.list);
    }
    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title.setText("关联设备");
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        listView = view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.emptyview));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Stores the tapped device in DevDetile's static field before switching pages, so
                // the next page can read it. The address page gets the extra argument "1" and the
                // detail page gets null.
                sel=position;
                Dev dev=list.get(sel);
                DevDetile.dev=dev;
                if(TextUtils.isEmpty(dev.getPosition())){
                    activityInterface.setPage(StaticManager.Handle_Page_DevAddress,"1");
                }else{
                    activityInterface.setPage(StaticManager.Handle_Page_DevDetile,null);
                }
            }
        });

        // Each device type gets an offline bitmap under suffix _0 and an online bitmap under _1.
        // Several keys share one decoded Bitmap object, so one decode serves every key that
        // follows it until the variable is reassigned.
        Bitmap smoke = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_smoke_alarm_offline_state);//烟雾
        bitmap.put("0x00020001_" + 0, smoke);
        bitmap.put("0x0005530D_" + 0, smoke);
        smoke = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_smoke_alarm);
        bitmap.put("0x00020001_" + 1, smoke);
        bitmap.put("0x0005530D_" + 1, smoke);
        Bitmap gas = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_natural_gas_alarm_offline_state);   //可燃气
        bitmap.put("0x00020002_" + 0, gas);
        bitmap.put("0x06100000_" + 0, gas);
        bitmap.put("0x00020004_" + 0, gas);
        bitmap.put("0x00020006_" + 0, gas);
        bitmap.put("0x00020009_" + 0, gas);
        gas = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_gas_alarm);
        bitmap.put("0x06100000_"+1, gas);
        bitmap.put("0x00020002_" + 1, gas);
        bitmap.put("0x00020006_" + 1, gas);
        bitmap.put("0x00020004_" + 1, gas);
        bitmap.put("0x00020009_" + 1, gas);
        Bitmap sos = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sos_offline_state);      //紧急按钮
        bitmap.put("0x00020003_0", sos);
        bitmap.put("0x03000000_0", sos);
        sos = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sos_default);
        bitmap.put("0x03000000_1", sos);
        bitmap.put("0x00020003_1", sos);

        Bitmap co = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_carbon_monoxide_offline_state); //煤气一氧化碳
        bitmap.put("0x00020005_0", co);
        bitmap.put("0x00020008_0", co);
        co = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_carbon_monoxide);
        bitmap.put("0x00020005_1", co);
        bitmap.put("0x00020008_1", co);
        Bitmap natural = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_natural_gas_alarm_offline_state);         //天然气
        bitmap.put("0x00020007_0", natural);
        bitmap.put("0x0002000A_0", natural);
        natural = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_natural_gas_alarm);
        bitmap.put("0x00020007_1", natural);
        bitmap.put("0x0002000A_1", natural);
        Bitmap flow = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_flow_switch_offline_state);     //流量开阀
        bitmap.put("0x00020020_0", flow);
        flow = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_flow_switch);
        bitmap.put("0x00020020_1", flow);
        Bitmap elecr_offline = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_electrical_offline_state);     //智能开关
        bitmap.put("0x00030001_0", elecr_offline);
        Bitmap elecr = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_equipment_electrical);
        bitmap.put("0x00030001_1", elecr);
        // Attached only after the map is filled, so the first getView pass already finds the
        // bundled icons.
        listView.setAdapter(adapter);
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes rows when the fragment comes back, for example after a position was set on
        // another page, so the body text updates.
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }

    /**
     * Downloads one device icon off the UI thread and stores it in the shared cache keyed by icon
     * URL.
     */
    class ImageTask extends AsyncTask<Dev, Void, BitmapDrawable> {
        private Dev dev;

        @Override
        protected BitmapDrawable doInBackground(Dev... params) {
            dev = params[0];
            Bitmap bitmap = downloadImage();
            // Passing listView's resources sets the drawable's target density to this display's.
            BitmapDrawable drawable = new BitmapDrawable(listView.getResources(), bitmap);
            if (StaticManager.dev_image.get(dev.getIcon_url()) == null) {
                StaticManager.dev_image.put(dev.getIcon_url(), drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // Detaching and reattaching the adapter makes the list rebuild every visible row, so
            // getView now finds the cached drawable instead of starting another download.
            listView.setAdapter(null);
            listView.setAdapter(adapter);
        }

        /**
         * Opens the icon URL with a 5 s connect timeout and a 10 s read timeout and decodes the
         * stream. Any error is printed and yields null, and the connection is disconnected in
         * every case.
         */
        private Bitmap downloadImage() {
            HttpURLConnection con = null;
            URL url = null;
            Bitmap bitmap = null;
            try {
                url = new URL(dev.getIcon_url());
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return bitmap;
        }

    }

}
