/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.speech;

import com.fenrorex.universal.entity.language.Language;

public class RecognitionResult {
    private final Language language;
    private final String text;
    private final int sessionId;
    private final boolean vad;
    private final boolean last;

    public RecognitionResult(Language language, String text, int sessionId, boolean vad, boolean last) {
        this.language = language;
        this.text = text;
        this.sessionId = sessionId;
        this.vad = vad;
        this.last = last;
    }

    public Language getLanguage() { return language; }

    public String getText() { return text; }

    @Override
    public String toString() {
        return "session " + sessionId + " language " + language.getId() + " final " + last + ": " + text;
    }
}
