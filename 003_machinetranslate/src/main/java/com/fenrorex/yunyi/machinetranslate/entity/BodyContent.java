/*
 * Gson target for the token reply; TokenManager reads accessToken as [id, lifetime].
 */
package com.fenrorex.yunyi.machinetranslate.entity;

public class BodyContent {
    private Object[] accessToken;

    public Object[] getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(Object[] accessToken) {
        this.accessToken = accessToken;
    }
}
