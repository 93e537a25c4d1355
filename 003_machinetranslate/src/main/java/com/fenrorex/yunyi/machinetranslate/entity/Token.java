/*
 * Cached access token: its id, its lifetime and when it was fetched. TokenManager treats the
 * lifetime as seconds, since it compares it to 3600 and scales it by 1000, and the timestamp as
 * SystemClock.elapsedRealtime() milliseconds.
 */
package com.fenrorex.yunyi.machinetranslate.entity;

/**
 * token 实体信息
 */

public class Token {
    /** 获取的 TokenId */
    private String tokenId;
    /** 有效时长 */
    private double effectiveTime;
    /** 时间戳 */
    private long timeStamp;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public double getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(double effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
