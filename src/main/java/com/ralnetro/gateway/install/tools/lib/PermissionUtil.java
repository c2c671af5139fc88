/*
 * Asks for runtime permissions on behalf of a page. Permissions already granted answer at once;
 * the others are asked of the system through a headless child fragment of the page, so the
 * activity's own fragment list (whose last entry is the page) is left as it is.
 */
package com.ralnetro.gateway.install.tools.lib;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.ralnetro.gateway.install.tools.lib.callback.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static final int REQUEST_CODE = 0x0fa1;
    private static PermissionUtil instance;

    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    public void request(Fragment fragment, String[] permissions, PermissionResultCallBack callBack) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.onPermissionGranted();
            return;
        }
        RequestFragment request = new RequestFragment();
        request.callBack = callBack;
        fragment.getChildFragmentManager().beginTransaction().add(request, "permission").commitNow();
        request.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * Receives the system's answer: all granted, else the refused ones that may be explained
     * (onRationalShow) or, when none may, the refused ones (onPermissionDenied). A cancelled
     * request (empty arrays) grants nothing.
     */
    public static class RequestFragment extends Fragment {
        PermissionResultCallBack callBack;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> denied = new ArrayList<>();
            List<String> rational = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        rational.add(permissions[i]);
                    }
                }
            }
            if (callBack == null) {
                return;
            }
            if (denied.isEmpty() && permissions.length > 0) {
                callBack.onPermissionGranted();
            } else if (!rational.isEmpty()) {
                callBack.onRationalShow(rational.toArray(new String[rational.size()]));
            } else {
                callBack.onPermissionDenied(denied.toArray(new String[denied.size()]));
            }
        }
    }
}
