/*
 * Keeps one current WSChannel and relays its events to a single caller callback. startRecognize
 * replaces the channel, while audio and stop go to whichever channel is current.
 */
package com.fenrorex.yunyi.recognize

import android.content.Context
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.yunyi.recognize.entity.Config

class WSRecognize constructor(private val context: Context) {

    private var wsChannel: WSChannel? = null
    private var iCallback: ICallback? = null

    fun setCallback(callback: ICallback?) {
        this.iCallback = callback
    }

    fun startRecognize(params: Config) {
        // The old channel is stopped, closed and has its timeout cancelled before the new one
        // starts.
        wsChannel?.destroy()
        wsChannel = WSChannel(context)
        wsChannel?.iCallback = Callback()
        wsChannel?.startRecognize(params)
    }

    fun updateConfig(params: Config) {
        // Unlike startRecognize, the old channel is only stopped, not destroyed, so it can still
        // deliver its final result and onFinished through its own Callback.
        stopRecognize()
        wsChannel = WSChannel(context)
        wsChannel?.iCallback = Callback()
        wsChannel?.startRecognize(params)
    }

    fun stopRecognize() {
        wsChannel?.stopRecognize()
    }

    fun putAudio(audio: ByteArray) {
        wsChannel?.putAudio(audio)
    }

    /**
     * Reads iCallback at event time, so setCallback also affects channels that are already
     * running.
     */
    private inner class Callback: ICallback {
        override fun onError(session: Int, code: Int) {
            iCallback?.onError(session, code)
        }

        override fun onResult(result: RecognitionResult) {
            iCallback?.onResult(result)
        }

        override fun onConnected() {
            iCallback?.onConnected()
        }

        override fun onDisconnected() {
            iCallback?.onDisconnected()
        }

        override fun onFinished(session: Int) {
            iCallback?.onFinished(session)
        }

        override fun onInterimResults(session: Int, langId: Int, text: String?) {
            iCallback?.onInterimResults(session, langId, text)
        }
    }
}
