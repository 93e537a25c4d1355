/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.speech;

import com.fenrorex.universal.entity.language.Language;

public class RecognizeConfig {
    private final int sessionId;
    /** 0 streaming, 1 streaming behind the VAD, 2 a whole file */
    private final int recognizeMode;
    private final Language language;
    private final String filePath;

    public RecognizeConfig(int sessionId, int recognizeMode, Language language, String filePath) {
        this.sessionId = sessionId;
        this.recognizeMode = recognizeMode;
        this.language = language;
        this.filePath = filePath;
    }

    public int getSessionId() { return sessionId; }

    public int getRecognizeMode() { return recognizeMode; }

    public Language getLanguage() { return language; }

    public String getFilePath() { return filePath; }
}
