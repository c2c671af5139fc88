/*
 * Plain data holder for one gateway's record, with a getter and setter per field and no logic or
 * checks. It nests other beans: two US entries for the second and third contacts, and a list of
 * Dev for the paired devices, so one object carries the whole record. The accessor names copy the
 * field names, underscores included.
 */
package com.ralnetro.gateway.install.bean;

import java.util.List;

/**
 * A gateway's details: its responsible persons, emergency phones and devices.
 */
public class WgDetile {
    private String imei;
    private String name;
    private String user_name;
    private String id_num;
    /**
     * A single phone, kept apart from the phones array; this class ties the two together in no
     * way.
     */
    private String phone;
    private String[] phones;
    private US second;
    private US third;
    /**
     * Stays null until setDevs is called, so callers iterating it must check first.
     */
    private List<Dev> devs;
    private String address;
    private String position;
    /**
     * Reads as 0 until set; this class does not fix a unit for it.
     */
    private long install_time;
    private String ver;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getId_num() {
        return id_num;
    }

    public void setId_num(String id_num) {
        this.id_num = id_num;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String[] getPhones() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // object.
        return phones;
    }

    public void setPhones(String[] phones) {
        this.phones = phones;
    }

    public US getSecond() {
        return second;
    }

    public void setSecond(US second) {
        this.second = second;
    }

    public US getThird() {
        return third;
    }

    public void setThird(US third) {
        this.third = third;
    }

    public List<Dev> getDevs() {
        return devs;
    }

    public void setDevs(List<Dev> devs) {
        this.devs = devs;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public long getInstall_time() {
        return install_time;
    }

    public void setInstall_time(long install_time) {
        this.install_time = install_time;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
