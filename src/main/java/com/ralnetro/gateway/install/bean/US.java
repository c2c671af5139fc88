/*
 * Plain holder for a name and a phone, both package-private, with getters and setters and no
 * checks.
 */
package com.ralnetro.gateway.install.bean;

/**
 * A person's name and phone number.
 */
public class US {
    String name;
    String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
