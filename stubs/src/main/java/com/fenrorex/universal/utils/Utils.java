/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.utils;

public class Utils {
    /** Level in dB (0 to about 90) of 16-bit little-endian mono PCM, from its mean energy. */
    public static int volumeMeasure(byte[] pcm) {
        int n = pcm.length / 2;
        if (n == 0) return 0;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double db = 10 * Math.log10(sum / n);
        return db > 0 ? (int) db : 0;
    }
}
