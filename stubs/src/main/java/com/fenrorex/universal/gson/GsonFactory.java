/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.gson;

import com.google.gson.Gson;

public class GsonFactory {
    private static final Gson GSON = new Gson();

    public static Gson getGson() { return GSON; }
}
