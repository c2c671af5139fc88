/*
 * Lets the user pick a province, then a city, then a district from three drop-down lists, and
 * returns the chosen names plus the district's id to the calling activity. Province data comes
 * from the base class; each list pick looks up the next level's names and a name-to-id map using
 * the picked name. Each text view opens its own popup over one shared list layout. The levels must
 * be picked in order: the city and area lists stay empty until the level above has been chosen.
 */
package com.example.threellevellinkage;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

public class CityActivity extends BaseActivity {

	/**
	 * These views also hold the chosen names: the result extras are read back from their displayed
	 * text, not from separate fields.
	 */
	private TextView mProvinceText;
	private TextView mCityText;
	private TextView mAreaText;
	
	/**
	 * One shared popup for all three pickers. Each click dismisses it and replaces it with a new
	 * one, and the item listeners dismiss whichever popup was created last.
	 */
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private CityListAdapter mListAdapter;
	/**
	 * mCitys is set only by a province pick and mAreas only by a city pick (a province pick clears
	 * it). Until then, the null and length checks in the click handlers keep those popups from
	 * opening.
	 */
	private String[] mCitys;
	private String[] mAreas;
	private String mProvinceId;
	private String mCityId;
	private String mAreaId;
	/**
	 * These map names to ids for the current province's cities and the current city's districts.
	 * The city and area listeners look up the selected name in them.
	 */
	private HashMap<String, String> mCityMaps;
	private HashMap<String, String> mAreaMaps;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.city_layout );
		
		///初始化数据
		initProvinceDatas();
		init();
	}
	
	private void init() {
		///获得控件对象
		mProvinceText = findViewById( R.id.province_text );
		mCityText = findViewById( R.id.city_text );
		mAreaText = findViewById( R.id.area_text );
		
		final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		///设置监听
		mProvinceText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mProvinDatasMap != null && mProvinDatasMap.length > 0) {
					View view = inflater.inflate( R.layout.popup_city_layout, null );
					if (mPopupWindow != null) mPopupWindow.dismiss();
					// The popup is 300 px wide and wraps its height to the list. The false
					// argument creates it without focus.
					mPopupWindow = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT, false);
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.showAsDropDown(mProvinceText);
					
					mListView = view.findViewById( R.id.popup_city_list );
					// The item listener treats its position argument as an index into this same
					// array, so the adapter must be given the array that the listener reads.
					mListAdapter = new CityListAdapter(getApplicationContext(), mProvinDatasMap);
					mListView.setAdapter(mListAdapter);
					mListView.setOnItemClickListener(mProvinceItemClickListener);
				}
			}
		});
		
		mCityText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCitys != null && mCitys.length > 0) {
					View view = inflater.inflate( R.layout.popup_city_layout, null );
					if (mPopupWindow != null) mPopupWindow.dismiss();
					mPopupWindow = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT, false);
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.showAsDropDown(mCityText);
					
					mListView = view.findViewById( R.id.popup_city_list );
					mListAdapter = new CityListAdapter(getApplicationContext(), mCitys);
					mListView.setAdapter(mListAdapter);
					mListView.setOnItemClickListener(mCityItemClickListener);
				}
			}
		});
		
		mAreaText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mAreas != null && mAreas.length > 0) {
					View view = inflater.inflate( R.layout.popup_city_layout, null );
					if (mPopupWindow != null) mPopupWindow.dismiss();
					mPopupWindow = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT, false);
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.showAsDropDown(mAreaText);
					
					mListView = view.findViewById( R.id.popup_city_list );
					mListAdapter = new CityListAdapter(getApplicationContext(), mAreas);
					mListView.setAdapter(mListAdapter);
					mListView.setOnItemClickListener(mAreaItemClickListener);
				}
			}
		});
	}
	
	AdapterView.OnItemClickListener mProvinceItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();
			// For example, tapping row 2 takes the third province name. That name then keys the
			// city names, the city id map and the province id. The city picked before, and its
			// districts, belong to the old province: they are cleared until a city is picked again.
			mCitys = mCitisDatasMap.get(mProvinDatasMap[position]);
			mAreas = null;
			mCityText.setText("");
			mCityMaps = mCitysAllMap.get(mProvinDatasMap[position]);
			mProvinceText.setText(mProvinDatasMap[position]);
			mProvinceId = mProvinceAllMap.get(mProvinDatasMap[position]);
		}
	};
	
	AdapterView.OnItemClickListener mCityItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();
			// A city pick reloads only the district level. The province and city ids already
			// chosen stay as they are.
			mAreas = mDistrictDatasMap.get(mCitys[position]);
			mAreaMaps = mDistrictAllMap.get(mCitys[position]);
			mCityText.setText(mCitys[position]);
			mCityId = mCityMaps.get(mCitys[position]);
		}
	};
	
	AdapterView.OnItemClickListener mAreaItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();
			
			mAreaText.setText(mAreas[position]);
			
			// This area id is returned under "code". It comes from the map loaded by the most
			// recent city pick.
			mAreaId = mAreaMaps.get(mAreas[position]);
			
			Intent intent = new Intent();
			intent.putExtra("sheng", mProvinceText.getText().toString());
			intent.putExtra("shi", mCityText.getText().toString());
			intent.putExtra("qu", mAreaText.getText().toString());
			intent.putExtra("code", mAreaId);
			// Only an area pick ends the activity, returning the three displayed names and the
			// area id with RESULT_OK.
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
