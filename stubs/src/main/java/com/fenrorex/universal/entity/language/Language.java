/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.entity.language;

public class Language {
    private int id;
    private String name;

    public Language() {
    }

    public Language(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
