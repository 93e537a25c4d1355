/*
 * Holds the settings of one recognition session: its numeric id, the recognition mode and the
 * language, read and written through plain getters and setters.
 */
package com.fenrorex.yunyi.recognize.entity;

import com.fenrorex.universal.entity.language.Language;

public class Config {
    /**
     * Leaves sessionId and recogMode at 0 and language null until the setters fill them.
     */
    public Config() {

    }

    /**
     * Takes the mode before the language.
     */
    public Config(int sessionId, int recogMode, Language language) {
        this.sessionId = sessionId;
        this.recogMode = recogMode;
        this.language = language;
    }

    /**
     * 会话id
     */
    private int sessionId;
    /**
     * 多语言对句子的识别以及翻译
     */
    private Language language;
    /**
     * 大句模式。普通模式。
     */
    private int recogMode;

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public int getRecogMode() {
        return recogMode;
    }

    public void setRecogMode(int recogMode) {
        this.recogMode = recogMode;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

}
