/*
 * One cached token for a "source_target" key, with an elapsedRealtime deadline in milliseconds.
 */
package com.fenrorex.yunyi.translate.entity

data class Token(
    val key: String,
    val token: String,
    val expirationTime: Long)
