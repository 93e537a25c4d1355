/*
 * Carries one recognition reply for a sentence segment: the session and segment ids, whether the
 * result is intermediate or final, the recognized source text, the segment's audio start and end
 * offsets, and the attached translation result. It only stores what its setters are given, with no
 * checks or conversions.
 */
package com.fenrorex.yunyi.recognize.entity;

public class ASRReply {
    /**
     * 会话ID
     */
    private String sentID;
    /**
     * 切句序号 从0开始，每产生一个新的切句结果，segID就会增加 1
     */
    private String segID;
    /**
     * 翻译状态
     * MID：表示是中间翻译结果
     * FIN：表示是当前切句的最终翻译结果
     */
    private String status;
    /**
     * 源端的句子中间或者最终识别结果
     */
    private String srcResult;
    /**
     * 当前切句的音频起始时间
     */
    private String sAudioOffset;
    /**
     * 当前切句的音频终止时间
     */
    private String eAudioOffset;
    /**
     * mt翻译结果
     */
    private NMTResult mtResults;

    public String getSentID() {
        return sentID;
    }

    public void setSentID(String sentID) {
        this.sentID = sentID;
    }

    public String getSegID() {
        return segID;
    }

    public void setSegID(String segID) {
        this.segID = segID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSrcResult() {
        return srcResult;
    }

    public void setSrcResult(String srcResult) {
        this.srcResult = srcResult;
    }

    /**
     * The accessor names keep the field's lowercase s prefix, so bean-style tools derive the
     * property name sAudioOffset from getsAudioOffset and setsAudioOffset.
     */
    public String getsAudioOffset() {
        return sAudioOffset;
    }

    public void setsAudioOffset(String sAudioOffset) {
        this.sAudioOffset = sAudioOffset;
    }

    public String geteAudioOffset() {
        return eAudioOffset;
    }

    public void seteAudioOffset(String eAudioOffset) {
        this.eAudioOffset = eAudioOffset;
    }

    public NMTResult getMtResults() {
        return mtResults;
    }

    public void setMtResults(NMTResult mtResults) {
        this.mtResults = mtResults;
    }
}
