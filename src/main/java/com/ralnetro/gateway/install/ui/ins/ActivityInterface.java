/*
 * Host-activity callbacks that fragments use to switch pages, go back, and read or store login
 * state, certification level and the session string.
 */
package com.ralnetro.gateway.install.ui.ins;

public interface ActivityInterface {

    public void setPage(int page, String json);

    public void setLogin(boolean isLogin);

    public void setCertification(int Certification);

    public boolean isLogin();

    public int getCertification();

    public void back();

    public void back(String json);

    public void backto(int page);

    public void init();

    public void putSession(String str);

    public String getSession();
}
