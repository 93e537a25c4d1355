/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.entity.language;

public class Language {
    private int id;

    public Language() {
    }

    public Language(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
