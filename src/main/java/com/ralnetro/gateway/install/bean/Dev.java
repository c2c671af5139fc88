/*
 * Plain data holder for one paired device, with a getter and setter per private field and no logic
 * or checks. The accessor names copy the field names, underscores included, as in getLink_time and
 * getIcon_url.
 */
package com.ralnetro.gateway.install.bean;

/**
 * One device paired to a gateway; dev is its type code, online 1 while it is online.
 */
public class Dev {
    private String dev;
    private String name;
    private String type;
    private String position;
    private String imei;
    /**
     * An int rather than a boolean; the class comment gives 1 as online, and an unset field reads
     * as 0.
     */
    private int online;
    /**
     * A long whose unit this class does not fix; it reads as 0 until set.
     */
    private long link_time;
    private String ver;
    private String icon_url;

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getLink_time() {
        return link_time;
    }

    public void setLink_time(long link_time) {
        this.link_time = link_time;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
