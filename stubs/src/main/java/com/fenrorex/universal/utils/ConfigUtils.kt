/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.utils

import android.content.Context
import com.fenrorex.universal.entity.iso.LanguageISO
import com.fenrorex.universal.entity.language.Language

object ConfigUtils {
    /** engine -> host language id -> the engine's language code */
    private val ISO = mapOf(14 to mapOf(0 to "zh-cn", 3 to "en"))

    fun getRecognizeISO(engine: Int, id: Int): LanguageISO? =
        ISO[engine]?.get(id)?.let { LanguageISO(id, it) }

    fun getTranslateISO(context: Context, engine: Int, id: Int): LanguageISO? = getRecognizeISO(engine, id)

    fun getLanguage(context: Context, id: Int): Language? = ISO[14]?.get(id)?.let { Language(id) }
}
