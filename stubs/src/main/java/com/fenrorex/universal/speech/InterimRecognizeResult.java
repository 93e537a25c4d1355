/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.speech;

public class InterimRecognizeResult {
    private final int sessionId;
    private final int langId;
    private final String text;
    private final boolean vad;

    public InterimRecognizeResult(int sessionId, int langId, String text, boolean vad) {
        this.sessionId = sessionId;
        this.langId = langId;
        this.text = text;
        this.vad = vad;
    }

    public String getText() { return text; }

    @Override
    public String toString() {
        return "session " + sessionId + " language " + langId + ": " + text;
    }
}
