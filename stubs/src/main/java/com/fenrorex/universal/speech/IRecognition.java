/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.speech;

public interface IRecognition {
    IRecognition callback(IRecognitionCallback callback);

    void startRecognition(RecognizeConfig config);

    IRecognition updateConfig(RecognizeConfig config);

    void writeAudio(byte[] audio);

    void stopRecognition();

    boolean isRecognition();

    int getRecognitionMode();

    void destroy();
}
