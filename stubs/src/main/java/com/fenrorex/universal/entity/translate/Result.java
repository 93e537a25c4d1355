/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.entity.translate;

public class Result {
    private String src;
    private String dst;

    public String getSrc() { return src; }

    public void setSrc(String src) { this.src = src; }

    public String getDst() { return dst; }

    public void setDst(String dst) { this.dst = dst; }
}
