/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.speech;

import com.fenrorex.universal.utils.Utils;

/**
 * Voice activity detection on 16-bit mono PCM at 16 kHz (32 bytes a millisecond). Time comes
 * from the bytes fed in, not from the clock.
 */
public class VADDetection {
    /** Level (see Utils.volumeMeasure) from which a chunk counts as speech. */
    static final int SPEECH_LEVEL = 50;
    private static final int BYTES_PER_MS = 32;

    public interface ICallback {
        void onBeginSpeak();

        void onEndSpeak();

        void onMute();

        void onVolume(int volume);
    }

    private final int muteMs;
    private final int eosMs;
    private final ICallback callback;
    private boolean speaking;
    private long quietMs;

    public VADDetection(int muteMs, int eosMs, ICallback callback) {
        this.muteMs = muteMs;
        this.eosMs = eosMs;
        this.callback = callback;
    }

    /** Whether the chunk is speech. */
    public boolean putAudio(byte[] audio) {
        int volume = Utils.volumeMeasure(audio);
        callback.onVolume(volume);
        if (volume >= SPEECH_LEVEL) {
            if (!speaking) {
                speaking = true;
                callback.onBeginSpeak();
            }
            quietMs = 0;
            return true;
        }
        quietMs += audio.length / BYTES_PER_MS;
        if (speaking && quietMs >= eosMs) {
            speaking = false;
            quietMs = 0;
            callback.onEndSpeak();
        } else if (!speaking && quietMs >= muteMs) {
            quietMs = 0;
            callback.onMute();
        }
        return false;
    }
}
