/*
 * Wraps one process-wide SharedPreferences behind static get and put helpers. init or getInstance
 * must run first, because the constructor is what fills the static store. It prefers
 * SecuredPreferenceStore and falls back to the private plain file gjc if that throws. Writes use
 * apply, so readers see new values at once while the disk write finishes in the background.
 */
package com.ralnetro.gateway.install.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    private static SharedPreferences sp;
    private static SharedPreferenceManager spManager;

    public static void init(Context mContext) {
        SharedPreferenceManager.getInstance(mContext);
    }

    /**
     * Creates the instance once under the class lock. Later calls return that instance and ignore
     * the context they pass.
     */
    public static SharedPreferenceManager getInstance(Context mContext) {
        synchronized (SharedPreferenceManager.class) {
            if (SharedPreferenceManager.spManager == null) {
                SharedPreferenceManager.spManager = new SharedPreferenceManager(mContext);
            }
        }
        return SharedPreferenceManager.spManager;
    }

    public SharedPreferenceManager(Context context) {
        try {
            // Assigns the static field, so every constructor call, including a direct new,
            // replaces the store that all static helpers use.
            this.sp = SecuredPreferenceStore.getSharedInstance(context.getApplicationContext());

        } catch (Throwable e) {
            // fall back to plain preferences when the secured store is unavailable
            Tools.e(e);
            this.sp = context.getSharedPreferences("gjc", Context.MODE_PRIVATE);
        }

    }

    /**
     * Calling any helper before initialization dereferences a null store and throws
     * NullPointerException.
     */
    public static void putLong(String name, long value) {
        sp.edit().putLong(name, value).apply();
    }

    public static void putInt(String name, int value) {
        sp.edit().putInt(name, value).apply();
    }

    public static int getInt(String name, int defult) {
        return sp.getInt(name, defult);
    }

    public static long getLong(String name, long defult) {
        return sp.getLong(name, defult);
    }

    /**
     * A missing key defaults to -1 here, to an empty string for getString and to false for
     * getBoolean.
     */
    public static long getLong(String name) {
        return getLong(name, -1);
    }

    public static String getString(String name) {
        return getString(name, "");
    }

    public static String getString(String name, String defult) {
        return sp.getString(name, defult);
    }

    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public static boolean getBoolean(String name, boolean defult) {
        return sp.getBoolean(name, defult);
    }

    public static void setBoot() {
        sp.edit().putBoolean("boot", true).apply();
    }

    public static boolean isBoot() {
        return sp.getBoolean("boot", false);
    }

    public static void putBoolean(String name, boolean value) {
        sp.edit().putBoolean(name, value).apply();
    }

    public static void putString(String name, String value) {
        sp.edit().putString(name, value).apply();
    }
}
