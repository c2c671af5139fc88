/*
 * Stand-in for the cloud ID-card OCR SDK (com.baidu.ocr.sdk): the token a session of the service runs under.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
