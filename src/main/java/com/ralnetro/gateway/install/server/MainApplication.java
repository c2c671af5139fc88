/*
 * Process-wide startup that sets up preferences, tools and the HTTP server address before any
 * screen runs, then asks Baidu OCR for an access token in the background. The preference store
 * comes first because later code reads it only through static methods.
 */
package com.ralnetro.gateway.install.server;

import android.app.Application;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.bumptech.glide.request.target.ViewTarget;
import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.connect.HttpUtils;
import com.ralnetro.gateway.install.tools.SharedPreferenceManager;
import com.ralnetro.gateway.install.tools.Tools;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferenceManager.init(this);
        StaticManager.sp = SharedPreferenceManager.getInstance(this);
        Tools.init(this, null);

        HttpUtils.server = getString(R.string.server_url);
        // Glide keeps its request on a view under this resource ID instead of the plain view tag,
        // which leaves setTag free for app code.
        ViewTarget.setTagId(R.string.app_name);
        getBaiduToken();
    }

    //获取百度OCR AccessToken
    private void getBaiduToken() {
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // Runs asynchronously, so StaticManager.Baidu_Token keeps its earlier value until
                // this callback fires, and an error leaves it untouched.
                StaticManager.Baidu_Token = result.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {

            }
        }, getApplicationContext(), "YOUR_BAIDU_OCR_API_KEY", "YOUR_BAIDU_OCR_SECRET_KEY");
    }
}
