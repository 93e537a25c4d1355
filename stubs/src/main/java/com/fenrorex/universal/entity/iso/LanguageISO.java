/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.entity.iso;

/** A language id of the host and the code an engine knows it by. */
public class LanguageISO {
    private final int langId;
    private final String language;

    public LanguageISO(int langId, String language) {
        this.langId = langId;
        this.language = language;
    }

    public int getLangId() { return langId; }

    public String getLanguage() { return language; }
}
