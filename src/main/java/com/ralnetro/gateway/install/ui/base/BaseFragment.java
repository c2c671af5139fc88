/*
 * Base fragment for the installer screens that inflates a layout, wires an optional title bar, and
 * routes requests, responses and dialogs through one Handler. A subclass supplies data in
 * getReqStr and calls putAllReq, which queues message 0. Message 0 hands the JSON to
 * HttpUtils.httpPost with this fragment as the callback. The callbacks callBack,
 * callBackException, excute and callbackreset queue messages 2, 1, 4 and 5, so response parsing,
 * dialogs and page changes through ActivityInterface all run on the handler's thread. showDialog
 * tracks one dialog in alertDialog, and closeDialog clears it along with the loading flag.
 */
package com.ralnetro.gateway.install.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetro.gateway.install.DialogActivity;
import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.ui.fragment.ErrorFragment;
import com.ralnetro.gateway.install.ui.ins.ActivityInterface;
import com.ralnetro.gateway.install.ui.ins.UIInterface;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, UIInterface {
    /**
     * 当前Fragment 的主要布局Id
     */
    public int resid;

    /**
     * 获取权限回调
     */
    public static int Permissions_code = 0x00ff00ff;
    /**
     * 主要activity
     */
    public ActivityInterface activityInterface;

    /**
     * 顶部标题    <br />
     * 有help_layout的界面有效
     */
    public TextView title;
    /**
     * 左上方图标<br/>
     * 有help_layout的界面有效
     */
    public ImageView left;

    /**
     * 左上方文字<br/>
     * 有help_layout的界面有效
     */
    public TextView left_text;
    /**
     * 右上方图标<br/>
     * 有help_layout的界面有效
     */
    public ImageView right;
    /**
     * 右上方文字<br/>
     * 有help_layout的界面有效
     */
    public TextView right_text;
    /**
     * 对话框返回// 警告框自动关闭
     */
    Dialog alertDialog;
    /**
     * Request code for the DialogActivity started by showDialog type 3; onActivityResult matches
     * on it.
     */
    private int DIALOG_CODE = 11321;
    /**
     * True from onCreateView until onDestroyView; isCurrent reports it.
     */
    private boolean iscurr = false;


    /**
     * 处理耗时ui任务...
     */
    public Handler actionHandler = new Handler();

    /**
     * Hook run while message 1 is handled, after the dialog closes and before the error dialog
     * shows.
     */
    public void ErrorFinish() {
    }

    @Override
    public void callbackreset(String Json) {
        // An ErrorFragment gets a plain error dialog instead of message 5, so it never opens page
        // 12 itself.
        if (!(this instanceof ErrorFragment)) {
            handler.obtainMessage(StaticManager.Http_Set_Error, Json).sendToTarget();
        } else {
            handler.obtainMessage(StaticManager.Http_Error, "请求失败，请检查网络设置").sendToTarget();
        }
    }

    /**
     * Hook for a non-zero ret outside the session codes; it gets the raw response, and anything it
     * throws is caught by the handler.
     */
    public void ErrorBackToDo(String json) throws Throwable {

    }

    public void backAddress(String json) {

    }

    public BaseFragment(int res) {
        this.resid = res;
    }

    @Override
    public void excute(String json) {
        // Routes the text to backAddress through message 4, so the hook runs on the handler's
        // thread after the dialog closes.
        handler.obtainMessage(StaticManager.Http_CallBack_Address, json).sendToTarget();
    }


    /**
     * 处理回调的handler信息
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 sends obj as a request, 1 shows obj as an error, 2 parses a response, 4 and
            // 5 forward raw text, and 7 closes the current dialog.
            switch (msg.what) {
                case StaticManager.Http_Connect:
                    // obj is the JSONObject from putAllReq; its toString is what httpPost
                    // receives, and this fragment receives the results.
                    HttpUtils.httpPost(msg.obj.toString(), BaseFragment.this);
                    break;
                case StaticManager.Http_Error:
                    closeDialog();
                    ErrorFinish();
                    // Type 0 is the auto-closing message dialog; vid -1 attaches no dismiss
                    // listener.
                    showDialog(StaticManager.Dialog_Type_Msg, null, msg.obj.toString(), null, null, -1);
                    break;
                case StaticManager.Http_CallBack:
                    try {
                        closeDialog();
                        JSONObject object = new JSONObject(msg.obj.toString());
                        // getInt throws if ret is absent or not a number; the catch below prints
                        // it and shows the request as failed, the dialog being closed already.
                        int er = object.getInt("ret");
                        if (er == 0) {
                            handleReq(object);


                        } else if (er == 13010 || er == 13011 || er == 13013 || er == 13015
                                || er == 13016 || er == 13017 || er == 13018 || er == 13019 || er == 13020) {
                            // 会话失效，清除登录状态并跳转登录页
                            StaticManager.user.setSession("");
                            StaticManager.user.setLogin(false);
                            StaticManager.sp.putString("sessionid", "");
                            // callBackException only queues message 1, so setPage(2) below runs
                            // first and the error dialog follows.
                            callBackException(object.getString("error"));
                            activityInterface.setPage(StaticManager.Handle_Page_Login, null);

                        } else {
                            // 出现错误返回前对ui进行处理
                            if (!object.isNull("error") && object.getString("error").length() > 0) {
                                callBackException(object.getString("error"));
                            }
                            ErrorBackToDo(msg.obj.toString());
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                        callBackException("请求失败，请检查网络设置");
                    }
                    break;
                case StaticManager.Http_CallBack_Address:
                    closeDialog();
                    backAddress(msg.obj.toString());
                    break;
                case StaticManager.Http_Set_Error:
                    closeDialog();
                    // Carries callbackreset's text to page 12.
                    activityInterface.setPage(StaticManager.Handle_Page_ERROR,
                            msg.obj.toString());
                    break;
                // Posted 3000 ms after a type 0 dialog opens, and dropped when another dialog
                // replaces it.
                case StaticManager.Dialog_Close:
                    // 模拟关闭loading
                    closeDialog();
                    break;
            }
        }
    };

    /**
     * Set only by showDialog type 2 and cleared by every closeDialog.
     */
    boolean isLoading = false;

    public void closeDialog() {
        // With no dialog open this only resets isLoading.
        isLoading = false;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * 控制提示框的ui <br />
     *
     * @param type 控制类型<br />
     *             0：自动关闭提示信息框<br />
     *             1：点击关闭提示信息框<br />
     *             2：加载loading动画，无法点击非dialog区域，点击dialog触发点击事件 <br />
     *             3: 调用startActivityForResult 显示dialog<br />
     *             4: 显示大文本对话框
     */
    public void showDialog(int type, String title, String txt, final View.OnClickListener left, final View.OnClickListener right, final int vid) {
        // Closing first keeps at most one tracked dialog in alertDialog; a pending auto-close
        // belongs to the dialog closed here, not to the new one.
        closeDialog();
        handler.removeMessages(StaticManager.Dialog_Close);
        int them = R.style.Theme_Transparent_Dialog_Msg;
        int id = 0;
        switch (type) {
            case StaticManager.Dialog_Type_Msg:
                id = R.layout.dialog_msg;
                handler.sendEmptyMessageDelayed(StaticManager.Dialog_Close, 3000);
                break;
            case StaticManager.Dialog_Type_Title_Msg:
                id = R.layout.dialog_title_txt;

                break;
            case StaticManager.Dialog_Type_Loding_Msg:
                isLoading = true;
                id = R.layout.dialog_load;

                break;
            case StaticManager.Dialog_Type_Msg_YN:
                // Type 3 builds no Dialog here; the answer comes back through onActivityResult
                // with DIALOG_CODE.
                Intent intent = new Intent(getContext(), DialogActivity.class);
                intent.putExtra("msg", txt);
                startActivityForResult(intent, DIALOG_CODE);

                return;
            case StaticManager.Dialog_Type_Pop_Txt:
                id = R.layout.txt;

                break;

        }

        // An unknown type leaves id at 0, so the inflate below throws, the catch prints it and no
        // dialog appears.
        try {
            Dialog dialog = new Dialog(getActivity(), them);
            dialog.setCancelable(false);
            View view = View.inflate(getActivity(), id,
                    null);
            DialogInterface.OnDismissListener dismiss = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The base isDissmiss returns true; an override can return false to keep
                    // alertDialog and isLoading unchanged after a dismiss.
                    if (isDissmiss(vid)) {
                        closeDialog();
                    }
                }
            };
            if (vid > 0) {
                dialog.setOnDismissListener(dismiss);
            }
            switch (type) {
                case StaticManager.Dialog_Type_Msg:
                    TextView textView = view.findViewById(R.id.text);
                    textView.setText(txt);
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // A plain dismiss leaves alertDialog set unless a positive vid
                            // attached the listener that runs closeDialog.
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case StaticManager.Dialog_Type_Title_Msg:
                case StaticManager.Dialog_Type_Pop_Txt:
                    final TextView ti = view.findViewById(R.id.title);
                    final TextView txtV = view.findViewById(R.id.text);
                    ti.setText(title);
                    txtV.setText(txt);
                    txtV.setMovementMethod(ScrollingMovementMethod.getInstance());

                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            closeDialog();

                        }
                    });

                    break;
                case StaticManager.Dialog_Type_Loding_Msg:
                    dialog.setCancelable(false);
                    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

                        //监听
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Consumes only the first back event, so back cannot close the loading
                            // dialog; other keys pass through.
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getRepeatCount() == 0) {

                                //终止事件继续传播!
                                return true;
                            } else {
                                return false;
                            }
                        }
                    };

                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();

                        }
                    });

                    dialog.setOnKeyListener(keylistener);
                    TextView textView1 = view.findViewById(R.id.text);
                    textView1.setText(txt);
                    // Replaces the listener set just above, so a tap closes the dialog and then
                    // calls isDissmiss(vid), ignoring its result.
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            closeDialog();

                            isDissmiss(vid);
                        }
                    });
                    break;
                default:
                    break;
            }


            dialog.setContentView(view);
            // Every type but the loading dialog closes on a tap outside it.
            dialog.setCanceledOnTouchOutside(type != StaticManager.Dialog_Type_Loding_Msg);
            dialog.show();


            // Stored only after show() succeeds; if anything above throws, alertDialog stays null
            // from the closeDialog at the start.
            alertDialog = dialog;
            if (type == StaticManager.Dialog_Type_Pop_Txt) {
                WindowManager windowManager = getActivity().getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();

                // Each side is 80% of the display, truncated; a 1080 by 1920 display gives 864 by
                // 1536.
                lp.width = (int) (display.getWidth() * 0.8);

                lp.height = (int) (display.getHeight() * 0.8);
                alertDialog.getWindow().setAttributes(lp);
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Back dismisses the text dialog but returns false, so the event also reaches
                // default handling.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();

                        }
                        return false;
                    }
                });

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public synchronized View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        iscurr = true;
        activityInterface = (ActivityInterface) getActivity();
        View v = inflater.inflate(resid, container, false);
        View tag = v.findViewById(R.id.title);
        if (tag != null) {
            title = tag.findViewById(R.id.text);
            title.setText(getStringRecouse(R.string.title_main));
            left = tag.findViewById(R.id.left_icon);
            left.setOnClickListener(this);
            left_text = tag.findViewById(R.id.left_text);
            left_text.setOnClickListener(this);
            right_text = tag.findViewById(R.id.right_text);
            right_text.setOnClickListener(this);
            right = tag.findViewById(R.id.right_icon);
            right.setOnClickListener(this);
        }
        // Runs after the header is wired, so a subclass can replace the default title set above.
        onCreateView(v, inflater, container, savedInstanceState);

        return v;
    }

    /**
     * 在这里初始化布局组件等
     *
     * @param v
     */
    public abstract void onCreateView(View v, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        iscurr = false;
        super.onDestroyView();
    }

    public String getStringRecouse(int id) {
        // Needs an attached activity, since getActivity() returns null after detach.
        return getActivity().getString(id);
    }

    @Override
    public boolean Back() {
        // 返回按键控制
        return false;
    }

    /**
     * 点击标题左bu 按钮回调 <br />
     * 有help_layout的界面有效
     */
    public void Click_Title_Left() {

        // Default left-header action asks the host activity to go back.
        activityInterface.back();

    }

    /**
     * 点击标题右侧按钮回掉 <br />
     * 有help_layout的界面有效
     */
    public void Click_Title_Right() {

    }


    @Override
    public void onClick(View v) {
        // Here only the header views register this listener; any other view a subclass points at
        // this fragment falls through to Click.
        switch (v.getId()) {
            case R.id.left_icon:
            case R.id.left_text:
                Click_Title_Left();
                break;
            case R.id.right_text:
            case R.id.right_icon:
                Click_Title_Right();
                break;

            default:
                Click(v);
                break;
        }


    }

    @Override
    public boolean isLoding() {
        return isLoading;
    }


    /**
     * 触发ui点击事件
     *
     * @param v
     */
    public void Click(View v) {
    }

    @Override
    public void callBack(String Json) {
        // Queues the raw response as message 2 for ret parsing.
        handler.obtainMessage(StaticManager.Http_CallBack, Json).sendToTarget();
    }

    @Override
    public void callBackException(String e) {

        // Queues e as message 1, which closes the dialog, runs ErrorFinish and shows e in an
        // auto-closing dialog.
        handler.obtainMessage(StaticManager.Http_Error, e).sendToTarget();
    }

    @Override
    public boolean isCurrent() {

        return iscurr;
    }

    @Override
    public boolean isDissmiss(int vid) {

        // Returning true means dismissing a dialog that has a positive vid also runs closeDialog.
        return true;
    }


    /**
     * Builds the request object and queues it as message 0 in one step. The session is added only
     * while logged in. If getReqStr throws, the partly built object is still sent. With the base
     * getReqStr returning null, putting null removes the data key.
     */
    public synchronized JSONObject putAllReq(String res) {
        JSONObject object = new JSONObject();
        try {
            object.put("act", res);
            object.put("system", "android");
            if (activityInterface.isLogin()) {
                object.put("session", activityInterface.getSession());
            }
            object.put("data", getReqStr(res));

        } catch (Throwable e) {
            e.printStackTrace();
        }

        handler.obtainMessage(StaticManager.Http_Connect, object).sendToTarget();
        return object;
    }


    /**
     * 自定义对话框回调
     */
    public void DIALOG_COMFIRM() {
    }

    public void DIALOG_CANCEL() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only DIALOG_CODE results count, and any result other than RESULT_OK, including
        // back-press cancellation, goes to DIALOG_CANCEL.
        if (requestCode == DIALOG_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                DIALOG_COMFIRM();
            } else {
                DIALOG_CANCEL();
            }
        }
    }


    /**
     * 设置textview中HTML样式的文本
     *
     * @param textView
     * @param txt
     */
    public void setTextLink(final TextView textView, String txt) {
        // Each URLSpan is swapped for a ClickableSpan over the same range with the same flags. The
        // new span clicks the TextView and then opens the link with ACTION_VIEW.
        CharSequence text = Html.fromHtml(txt);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] urlSpans = builder.getSpans(0, text.length(), URLSpan.class);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        for (final URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            final String link = urlSpan.getURL();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    textView.performClick();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    getActivity().startActivity(intent);
                }
            };
            builder.setSpan(clickableSpan, start, end, flags);
            // Removing the URLSpan leaves only the custom span to handle that range.
            builder.removeSpan(urlSpan);
        }
        textView.setText(builder);
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colour flash when a link is tapped.
        textView.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
    }


    /**
     * Override to supply the data object for putAllReq.
     */
    public JSONObject getReqStr(String res) throws Throwable {
        return null;
    }

    @Override
    public void resume() {
    }


    /**
     * True only when the key exists and its value is not JSON null.
     */
    public boolean isJsonName(String name, JSONObject jsonObject) throws Throwable {
        boolean is = jsonObject.has(name);
        if (is) {
            is = !jsonObject.isNull(name);
        }
        return is;
    }

    /**
     * Called on the handler with the parsed response when ret is 0.
     */
    public void handleReq(JSONObject object) {

    }
}
