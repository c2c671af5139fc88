/*
 * Hosts every app page as a fragment inside one container, switching pages by numeric ids from
 * StaticManager. Fragments reach it through ActivityInterface: setPage opens a page, back and
 * backto pop the back stack, and back(json) hands data to the page underneath. The field
 * nowFragment tracks the visible page and is set both when a page is built and whenever the back
 * stack changes. Touch, back-key and deep-link events are all forwarded to it. Login and
 * certification state come from the shared StaticManager.user.
 */
package com.ralnetro.gateway.install;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ralnetro.gateway.install.tools.SharedPreferenceManager;
import com.ralnetro.gateway.install.ui.base.BaseFragment;
import com.ralnetro.gateway.install.ui.fragment.AddADDFragment;
import com.ralnetro.gateway.install.ui.fragment.AddFragment;
import com.ralnetro.gateway.install.ui.fragment.BootFragment;
import com.ralnetro.gateway.install.ui.fragment.DataFragment;
import com.ralnetro.gateway.install.ui.fragment.DevDetile;
import com.ralnetro.gateway.install.ui.fragment.DevListFragment;
import com.ralnetro.gateway.install.ui.fragment.ErrorFragment;
import com.ralnetro.gateway.install.ui.fragment.FankuiFragment;
import com.ralnetro.gateway.install.ui.fragment.HelpFragment;
import com.ralnetro.gateway.install.ui.fragment.LodingFragment;
import com.ralnetro.gateway.install.ui.fragment.LoginFragment;
import com.ralnetro.gateway.install.ui.fragment.LszrrFragment;
import com.ralnetro.gateway.install.ui.fragment.MainFragment;
import com.ralnetro.gateway.install.ui.fragment.MessageFragment;
import com.ralnetro.gateway.install.ui.fragment.MyFragment;
import com.ralnetro.gateway.install.ui.fragment.SmrzFragment;
import com.ralnetro.gateway.install.ui.fragment.WgDetileFragment;
import com.ralnetro.gateway.install.ui.fragment.ZrrFragment;
import com.ralnetro.gateway.install.ui.ins.ActivityInterface;

/**
 *  pages
 */
public class MainActivity extends FragmentActivity implements ActivityInterface {

	/**
	 * Certification lives on the shared user object, so this value feeds setTab's main-page check,
	 * which requires exactly 1.
	 */
	public int getCertification() {
		return StaticManager.user.getCertification();
	}
	public void setCertification(int certification) {
		StaticManager.user.setCertification(certification);
	}

	public void init() {
		
	}
	/**
	 * Holds the time in ms of the last back press that showed the exit toast. It starts at 0, so
	 * the first press only shows the toast.
	 */
	long cur = 0;
	private BaseFragment nowFragment;
	private FragmentManager manager;
	/**
	 * A fresh transaction is begun on every setTab call. When the main page redirects, the outer
	 * transaction is left uncommitted and the recursive call commits its own.
	 */
	private FragmentTransaction fragmentTransaction;
	@Override
	public void back() {
		manager.popBackStackImmediate();
	}
	@Override
	public void back(String json) {
		// popBackStackImmediate runs the back-stack listener synchronously, so nowFragment already
		// points at the revealed page when it receives the json.
		manager.popBackStackImmediate();
		nowFragment.callBack(json);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach the normal handling only while the current page reports isLoding() true.
		// Otherwise they are consumed here.
		return nowFragment.isLoding() ? super.onTouchEvent(event) : true;
	}
	@Override
	public void backto(int page) {
		if (page == StaticManager.Handle_Page_Main) {
			setTab(StaticManager.Handle_Page_Main);
		} else {
			// With flag 0, this pops every entry above the one named by the page id and leaves
			// that entry showing. Page 1 is never on the back stack, so it is rebuilt instead.
			manager.popBackStack("" + page, 0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		manager = getSupportFragmentManager();
		manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				// Treats the last fragment in the manager's list as the visible page after any
				// push or pop.
				nowFragment = (BaseFragment) manager.getFragments().get(manager.getFragments().size() - 1);
			}
		});
		setTab(StaticManager.Handle_Page_Logo);
	}
	private void setTab(int sel) {
		setTab(sel, null);
	}
	private void setTab(int sel, String b) {
		BaseFragment fragment = null;
		fragmentTransaction = manager.beginTransaction();
		boolean callback = true;
		switch (sel) {
		case StaticManager.Handle_Page_Logo:
			fragment = new LodingFragment();
			callback = false;
			break;
		case StaticManager.Handle_Page_Main:
			// The main page is shown only after three checks, made in order: boot done, then
			// logged in, then certification equal to 1. The first failing check opens its own page
			// instead, with the same argument.
			if (!SharedPreferenceManager.isBoot()) {
				setTab(StaticManager.Handle_Page_Boot, b);
				return;
			}
			if (!StaticManager.user.isLogin()) {
				setTab(StaticManager.Handle_Page_Login, b);
				return;
			}
			if (StaticManager.user.getCertification() != 1) {
				setTab(StaticManager.Handle_Page_Sfz, b);
				return;
			}
			fragment = new MainFragment();
			// Logo, Main, Login, Boot and Sfz pages are not added to the back stack, so back
			// cannot return to them.
			callback = false;
			break;
		case StaticManager.Handle_Page_Login:
			fragment = new LoginFragment();
			callback = false;
			break;
		case StaticManager.Handle_Page_My:
			fragment = new MyFragment();
			break;
		case StaticManager.Handle_Page_Boot:
			fragment = new BootFragment();
			callback = false;
			break;
		case StaticManager.Handle_Page_Sfz:
			fragment = new SmrzFragment();
			callback = false;
			break;
		case StaticManager.Handle_Page_Add:
			fragment = new AddFragment();
			break;
		case StaticManager.Handle_Page_Add_ADD:
			fragment = new AddADDFragment();
			break;
		case StaticManager.Handle_Page_zzrxxqr:
			fragment = new ZrrFragment();
			break;
		case StaticManager.Handle_Page_Help:
			fragment = new HelpFragment();
			break;
		case StaticManager.Handle_Page_WgDetile:
			fragment = new WgDetileFragment();
			break;
		case StaticManager.Handle_Page_GLWGList:
			fragment = new DevListFragment();
			break;
		case StaticManager.Handle_Page_ERROR:
			fragment = new ErrorFragment(b);
			break;
		case StaticManager.Handle_Page_MessageList:
			fragment = new MessageFragment();
			break;
		case StaticManager.Handle_Page_Data:
			fragment = new DataFragment();
			break;
		case StaticManager.Handle_Page_Fankui:
			fragment = new FankuiFragment();
			break;
		case StaticManager.Handle_Page_Lszrr:
		case StaticManager.Handle_Page_Lszrr_Sel:
			// Both ids use one fragment class and pass it the id to choose its mode.
			fragment = new LszrrFragment(sel);
			break;
		case StaticManager.Handle_Page_DevDetile:
			fragment = new DevDetile(b);
			break;
		case StaticManager.Handle_Page_DevAddress:
			fragment = new AddADDFragment(b);
			break;
		}

		nowFragment = fragment;
		// The page id, as a string, serves as both the fragment tag and the back-stack name that
		// backto looks up.
		fragmentTransaction.replace(R.id.main, fragment, "" + sel);
		if (callback) {
			fragmentTransaction.addToBackStack("" + sel);
		}
		fragmentTransaction.commit();
	}

	public boolean isLogin() {
		return StaticManager.user.isLogin();
	}
	public void putSession(String session) {
		StaticManager.user.setSession(session);
	}
	public String getSession() {
		return StaticManager.user.getSession();
	}
	public void setLogin(boolean isLogin) {
		StaticManager.user.setLogin(isLogin);
	}
	@Override
	public void setPage(int page, String json) {
		// An empty json is passed on as null, so for example setPage(12, "") gives ErrorFragment a
		// null argument.
		if (TextUtils.isEmpty(json)) {
			setTab(page);
		} else {
			setTab(page, json);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nowFragment.Back()) {
				long cur = System.currentTimeMillis();
				// For example, a press at 10000 ms followed by one at 11500 ms exits, since 1500
				// is under 2000. A second press at 12500 ms shows the toast again and resets the
				// time.
				if (cur - this.cur < 2000) {
					finish();
				} else {
					this.cur = cur;
					Toast.makeText(this, "再按下返回键退出", Toast.LENGTH_SHORT).show();
				}
			} else {
				// When the page does not report itself as a root page, back acts like tapping its
				// title-bar left button.
				nowFragment.Click_Title_Left();
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Deep-link authorities "zjfw" and "xmgf" open text popups built from string resources.
		// Any other authority, or an intent without data, is ignored.
		if (intent.getData() == null) return;
		String host = intent.getData().getAuthority();
		if (host == null || host.length() <= 0) return;
		if (host.equals("zjfw")) {
			nowFragment.showDialog(StaticManager.Dialog_Type_Pop_Txt, getResources().getString(R.string.zjxytitle), getResources().getString(R.string.zjxy), null, null, -1);
		} else if (host.equals("xmgf")) {
			nowFragment.showDialog(StaticManager.Dialog_Type_Pop_Txt, getResources().getString(R.string.xmgftitle), getResources().getString(R.string.xmgf), null, null, -1);
		}
	}
}
