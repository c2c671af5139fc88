/*
 * Base for the region picker: reads assets/province.xml (provinces > cities > districts, each
 * with a name and an id attribute) into name arrays per level and name-to-id maps.
 */
package com.example.threellevellinkage;

import android.app.Activity;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
	/** province names, in file order */
	protected String[] mProvinDatasMap;
	/** province name to its city names; city name to its district names */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** province name to id; province name to (city name to id); city name to (district name to id) */
	protected Map<String, String> mProvinceAllMap = new HashMap<String, String>();
	protected Map<String, HashMap<String, String>> mCitysAllMap = new HashMap<String, HashMap<String, String>>();
	protected Map<String, HashMap<String, String>> mDistrictAllMap = new HashMap<String, HashMap<String, String>>();

	protected void initProvinceDatas() {
		try {
			InputStream input = getAssets().open("province.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			List<String> provinces = new ArrayList<String>();
			List<String> cities = null;
			List<String> districts = null;
			String province = null;
			String city = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG && !"root".equals(tag)) {
					String name = parser.getAttributeValue(null, "name");
					String id = parser.getAttributeValue(null, "id");
					if ("province".equals(tag)) {
						province = name;
						provinces.add(name);
						cities = new ArrayList<String>();
						mProvinceAllMap.put(name, id);
						mCitysAllMap.put(name, new HashMap<String, String>());
					} else if ("city".equals(tag)) {
						city = name;
						cities.add(name);
						districts = new ArrayList<String>();
						mCitysAllMap.get(province).put(name, id);
						mDistrictAllMap.put(name, new HashMap<String, String>());
					} else {
						districts.add(name);
						mDistrictAllMap.get(city).put(name, id);
					}
				} else if (event == XmlPullParser.END_TAG && "city".equals(tag)) {
					mDistrictDatasMap.put(city, districts.toArray(new String[districts.size()]));
				} else if (event == XmlPullParser.END_TAG && "province".equals(tag)) {
					mCitisDatasMap.put(province, cities.toArray(new String[cities.size()]));
				}
			}
			input.close();
			mProvinDatasMap = provinces.toArray(new String[provinces.size()]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
