/*
 * Adapts a streaming recognizer, WSRecognize, to the IRecognition interface, and registers itself
 * as that recognizer's ICallback when startRecognition runs. startRecognition stores the config
 * and marks the session active. writeAudio then routes each buffer according to the current mode.
 * stopRecognition ends the session. Results, interim text, errors and disconnects come back
 * through the ICallback methods and are passed on to the IRecognitionCallback. That callback
 * should be set with callback() before starting, because events sent while it is null are dropped.
 * mConfig and isRecognizing are shared by every method and decide both routing and reporting.
 */
package com.fenrorex.yunyi.recognize

import android.content.Context

import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.InterimRecognizeResult
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.RecognizeConfig
import com.fenrorex.universal.speech.VADDetection
import com.fenrorex.universal.utils.FileUtils
import com.fenrorex.universal.utils.Utils
import com.fenrorex.yunyi.recognize.entity.Config

class YunyiRecognition(private val context: Context) : IRecognition, ICallback {

    private var mConfig: RecognizeConfig? = null
    private val wsRecognize = WSRecognize(context)
    private var callback: IRecognitionCallback? = null
    private var isRecognizing = false
    private var langId = 0

    /**
     * Byte limit for mode 0 volume measurement: buffers longer than this are measured over their
     * first 4096 bytes only.
     */
    private val VOLUME_MEASURE_MAX = 4096
    private val MUTETIME_MS = 2000 //无声音最大超时时间(毫秒)
    private val EOS_MS = 1000 //尾静音时间(毫秒)

    /**
     * VAD events go out with whatever sessionId is current. A mute timeout is reported through
     * onError and does not stop the session here.
     */
    private val vadDetection = VADDetection(MUTETIME_MS, EOS_MS, object : VADDetection.ICallback {
        override fun onBeginSpeak() {
            callback?.onBeginSpeech(sessionId)
        }

        override fun onEndSpeak() {
            callback?.onEndSpeech(sessionId)
        }

        override fun onMute() {
            callback?.onError(sessionId, 10118)
        }

        override fun onVolume(volume: Int) {
            callback?.onVolume(sessionId, volume)
        }

    })

    /**
     * Is -1 until a config has been stored, so events raised before startRecognition carry -1.
     */
    private val sessionId: Int
        get() = mConfig?.sessionId ?: -1

    /**
     * Returns this so calls can be chained. It can be replaced at any time, and later events go to
     * the newest callback.
     */
    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback

        return this
    }

    override fun destroy() {
        stopRecognition()
    }

    override fun getRecognitionMode(): Int {
        // Is -1 until startRecognition or updateConfig stores a config.
        return mConfig?.recognizeMode ?: -1
    }

    override fun isRecognition(): Boolean {
        return isRecognizing
    }

    override fun startRecognition(config: RecognizeConfig) {
        this.mConfig = config
        isRecognizing = true
        langId = config.language.id
        wsRecognize.setCallback(this)

        // Modes 0 and 1 stream audio through writeAudio. Mode 2 feeds a whole file and stops at
        // once. Any other mode starts nothing, though isRecognizing is already true.
        when (config.recognizeMode) {
            0,
            1 -> {
                // In mode 1 the VAD may raise onBeginSpeech again when it detects speech, so
                // listeners can see it twice.
                callback?.onBeginSpeech(config.sessionId)
                wsRecognize.startRecognize(Config(config.sessionId, config.recognizeMode, config.language))
            }
            2 -> {
                wsRecognize.startRecognize(Config(config.sessionId, config.recognizeMode, config.language))

                // A null or empty path sends no audio, but stopRecognition below still runs, so
                // the session always closes.
                if (config.filePath?.length ?: 0 > 0) {
                    // The whole file goes through one writeAudio call, which mode 2 passes
                    // straight to putAudio. A null result from fileToBytes sends nothing.
                    FileUtils.fileToBytes(config.filePath)?.let { writeAudio(it) }
                }
                stopRecognition()
            }
        }
    }

    /**
     * mConfig is always replaced, and writeAudio and sessionId read it at once. WSRecognize is
     * only told when a mode 1 session is running and the language id differs from the old one.
     */
    override fun updateConfig(config: RecognizeConfig): IRecognition {
        // Stays -1 when there was no earlier config or language to compare against.
        var oldLanguageId = -1
        if (mConfig != null && mConfig?.language != null) {
            oldLanguageId = mConfig?.language!!.id
        }
        mConfig = config
        if (isRecognition() && config.recognizeMode == 1 && config.language.id != oldLanguageId) {
            wsRecognize.updateConfig(Config(config.sessionId, config.recognizeMode, config.language))
        }

        return this
    }

    override fun writeAudio(audio: ByteArray?) {
        // Audio that arrives before start, after stop, or as a null or empty buffer is dropped
        // without any callback.
        if (!isRecognizing || audio == null || audio.isEmpty()) {
            return
        }

        // The mode is read on every call, so an updateConfig that changes the mode changes routing
        // mid-session. A null config or an unknown mode drops the audio.
        when (mConfig?.recognizeMode) {
            0 -> {
                // Only mode 0 measures volume here, since in mode 1 the VAD reports volume itself.
                measureVolume(audio)
                wsRecognize.putAudio(audio)
            }
            //只提交VAD判定为有效语音的音频
            1 -> {
                if (vadDetection.putAudio(audio))
                    wsRecognize.putAudio(audio)
            }
            2 -> wsRecognize.putAudio(audio)
        }

    }

    override fun stopRecognition() {
        // The guard keeps a second call, for example destroy after stopRecognition, from raising
        // onEndSpeech or stopRecognize twice.
        if (isRecognizing) {
            callback?.onEndSpeech(sessionId)
            wsRecognize.stopRecognize()
        }
        isRecognizing = false
    }

    override fun onConnected() {
    }

    override fun onDisconnected() {
        // A disconnect after stopRecognition is not reported.
        if (isRecognizing) {
            callback?.onError(sessionId, 5008)
        }
    }

    override fun onResult(result: RecognitionResult) {
        callback?.onResult(result)
    }

    override fun onInterimResults(session: Int, langId: Int, text: String?) {
        // The final flag is true only when the current config is in mode 1.
        callback?.onInterimResult(InterimRecognizeResult(session, langId, text, mConfig != null && mConfig!!.recognizeMode == 1))
    }

    override fun onError(session: Int, code: Int) {
        // Reports this object's current sessionId, not the session argument, while onFinished
        // below passes its argument through.
        callback?.onError(sessionId, code)
    }

    override fun onFinished(session: Int) {
        callback?.onFinished(session)
    }

    private fun measureVolume(audio: ByteArray) {
        val size: Int = audio.size
        if (size <= 0) {
            return
        }

        val data = when {
            // True when the buffer holds at least 4096 bytes. For example, 6000 bytes are measured
            // over bytes 0 to 4095, while 1000 bytes are measured whole.
            VOLUME_MEASURE_MAX in 1..size
                    && Integer.MAX_VALUE >= size -> audio.copyOfRange(0, VOLUME_MEASURE_MAX)
            else -> audio
        }
        val measureDb = Utils.volumeMeasure(data)
        callback?.onVolume(sessionId, measureDb)
    }


}
