/*
 * Subclass of US that adds one card string with a plain getter and setter.
 */
package com.ralnetro.gateway.install.bean;

public class Zrr extends US {
    String card;

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
