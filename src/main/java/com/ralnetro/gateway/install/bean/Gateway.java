/*
 * Plain mutable record describing one gateway: each field is read and written directly through its
 * getter and setter, with no validation, copying or side effects, so callers fill it field by
 * field.
 */
package com.ralnetro.gateway.install.bean;

public class Gateway {
    private String imei;
    private String address;
    private String gl_name;
    /**
     * These int fields start at 0 until set, and nothing in this class limits or interprets their
     * values.
     */
    private int user_set;
    private int position_set;
    private int online;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGl_name() {
        return gl_name;
    }

    public void setGl_name(String gl_name) {
        this.gl_name = gl_name;
    }

    public int getUser_set() {
        return user_set;
    }

    public void setUser_set(int user_set) {
        this.user_set = user_set;
    }

    public int getPosition_set() {
        return position_set;
    }

    public void setPosition_set(int position_set) {
        this.position_set = position_set;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
