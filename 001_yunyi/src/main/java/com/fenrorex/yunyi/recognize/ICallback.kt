/*
 * Receives connection changes, errors, interim and final results, and session completion from a
 * recognition channel, keyed by session.
 */
package com.fenrorex.yunyi.recognize

import com.fenrorex.universal.speech.RecognitionResult

interface ICallback {
    fun onConnected()
    fun onDisconnected()
    fun onError(session: Int, code: Int)
    fun onResult(result: RecognitionResult)
    fun onFinished(session: Int)
    fun onInterimResults(session: Int, langId: Int, text: String?)
}
