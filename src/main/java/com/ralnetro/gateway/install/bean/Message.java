/*
 * Plain holder for one message's title, content and time, each with a getter and setter and no
 * logic; an unset time reads as 0.
 */
package com.ralnetro.gateway.install.bean;

/**
 * One message of the message center; time in epoch milliseconds.
 */
public class Message {
    private String title;
    private String content;
    private long time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
