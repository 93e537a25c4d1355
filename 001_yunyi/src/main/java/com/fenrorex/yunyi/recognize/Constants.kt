/*
 * Builds the recognition websocket URL from source language, target language and domain, and holds
 * the reply markers the channel compares against.
 */
package com.fenrorex.yunyi.recognize

object Constants {
    const val RECOGNIZE_URL = "ws://asr.example:3400/si-async?"

    fun getRecognizeUrl(srcLang: String, dstLang: String): String {
        // Uses the general domain when the caller gives none.
        return getRecognizeUrl(srcLang, dstLang, "general")
    }

    fun getRecognizeUrl(srcLang: String, dstLang: String, domain: String) : String {
        return "${RECOGNIZE_URL}src_lang=$srcLang&tgt_lang=${dstLang}&domain=${domain}&key=API_KEY_PLACEHOLDER"
    }

    const val CONST = "const"
    const val COMPLETED = "==end==\n"
}
