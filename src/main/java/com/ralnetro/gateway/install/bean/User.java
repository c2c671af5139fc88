/*
 * Keeps the user's session, phone, certification and login flag in memory, and each setter also
 * writes its value through SharedPreferenceManager under the keys phone, session, login and
 * certification. Getters return only the fields, so a fresh User starts at its defaults whatever
 * is stored.
 */
package com.ralnetro.gateway.install.bean;

import com.ralnetro.gateway.install.tools.SharedPreferenceManager;

public class User {

    String session = "";
    String phone = "";
    int certification=0;
    boolean isLogin = false;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        // Needs SharedPreferenceManager initialized first, because its static store is null until
        // then.
        SharedPreferenceManager.putString("phone", phone);
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
        SharedPreferenceManager.putString("session", session);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
        SharedPreferenceManager.putBoolean("login",login);
    }

    public int getCertification() {
        return certification;
    }

    public void setCertification(int certification) {
        this.certification = certification;
        SharedPreferenceManager.putInt("certification",certification);
    }
}
