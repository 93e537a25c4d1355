/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.speech;

public interface IRecognitionCallback {
    void onBeginSpeech(int session);

    void onEndSpeech(int session);

    void onVolume(int session, int volume);

    void onInterimResult(InterimRecognizeResult result);

    void onResult(RecognitionResult result);

    void onError(int session, int code);

    void onFinished(int session);
}
