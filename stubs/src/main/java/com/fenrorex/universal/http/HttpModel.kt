/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.http

import okhttp3.OkHttpClient

object HttpModel {
    val okHttpClient: OkHttpClient = OkHttpClient()
}
