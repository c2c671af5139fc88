/*
 * Holds app-wide constants and shared state. These include page ids for MainActivity's page
 * switching, HTTP message codes, dialog type codes, a bitmap cache for device images and the
 * single current-user object. Everything is static, so any class sees the same cache, user and
 * preference manager.
 */
package com.ralnetro.gateway.install;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.ralnetro.gateway.install.bean.User;
import com.ralnetro.gateway.install.tools.SharedPreferenceManager;

public class StaticManager {
	//msg CallBack page
	public static final int Handle_Page_Logo = 0;
	/**
	 * Page ids are the values passed to setPage. Their string forms are also used as fragment tags
	 * and back-stack names, so each id must stay unique.
	 */
	public static final int Handle_Page_Main = 1;
	public static final int Handle_Page_Login = 2;
	public static final int Handle_Page_My = 3;
	public static final int Handle_Page_Boot = 4;
	public static final int Handle_Page_Sfz = 5;
	public static final int Handle_Page_Add = 6;
	public static final int Handle_Page_Add_ADD = 7;
	public static final int Handle_Page_zzrxxqr = 8;
	public static final int Handle_Page_Help = 9;
	public static final int Handle_Page_WgDetile = 10;
	public static final int Handle_Page_GLWGList = 11;
	public static final int Handle_Page_ERROR = 12;
	public static final int Handle_Page_MessageList = 13;
	public static final int Handle_Page_Data = 14;
	public static final int Handle_Page_Fankui = 15;
	public static final int Handle_Page_Lszrr = 16;
	public static final int Handle_Page_Lszrr_Sel = 17;
	public static final int Handle_Page_DevDetile = 18;
	public static final int Handle_Page_DevAddress = 19;

	
	//msg CallBack
	public static final int Http_Connect = 0;
	/**
	 * These codes label HTTP result messages and share values with the page ids, so the two sets
	 * must not be mixed within one switch.
	 */
	public static final int Http_Error = 1;
	public static final int Http_CallBack = 2;
	public static final int Http_CallBack_File = 3;
	public static final int Http_CallBack_Address = 4;
	public static final int Http_Set_Error = 5;
	public static final int Http_Dialog_Error = 6;
	
	//Dialog Type
	public static final int Dialog_Type_Msg =0;//普通显示
	/**
	 * Dialog_Type_Pop_Txt is the type MainActivity uses to show deep-link text in a popup.
	 */
	public static final int Dialog_Type_Title_Msg = 1;
	public static final int Dialog_Type_Loding_Msg = 2;
	public static final int Dialog_Type_Msg_YN = 3;
	public static final int Dialog_Type_Pop_Txt = 4;//PopWindow 显示TXT
	//Dialog Resource
	public static final int Dialog_Close = 7;

	//bitmap cache
	private static int maxCache = (int) Runtime.getRuntime().maxMemory();
	/**
	 * The cache limit is one eighth of the maximum heap in bytes. For example, a 256 MB maximum
	 * heap gives a 32 MB cache.
	 */
	private static int cacheSize = StaticManager.maxCache/8;
	public static LruCache<String, BitmapDrawable> dev_image = new LruCache<String, BitmapDrawable>(StaticManager.cacheSize) {
		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			// Each entry is measured by its bitmap's byte count, so the limit above counts bytes
			// rather than entries.
			return value.getBitmap().getByteCount();
		}
	};
	/**
	 * This one user object is read and changed by MainActivity for login, session and
	 * certification state.
	 */
	public static User user = new User();
	public static SharedPreferenceManager sp;
	public static String Baidu_Token = "";
}
