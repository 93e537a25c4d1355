/*
 * Fetches an access token over HTTP with an app id and secret, and caches it together with a
 * deadline. getToken checks the cache first. A missing or nearly expired token triggers either a
 * blocking request or a background thread. A valid token close to its deadline triggers a
 * background refresh. Either way the cached value is returned, so a caller that does not wait may
 * get null or the old token. mToken is shared by all callers and overwritten by whichever request
 * succeeds. isRunning limits background refreshes to one at a time, but blocking requests ignore
 * it.
 */
package com.fenrorex.yunyi.translate

import android.os.SystemClock

import com.fenrorex.logger.Logger
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.HttpModel
import com.fenrorex.yunyi.translate.entity.Token
import com.fenrorex.yunyi.translate.entity.TokenReply

import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Request

/**
 * Process-wide token cache. Times are SystemClock.elapsedRealtime values, which include deep sleep
 * and only compare within one boot.
 */
internal object TokenHelper {

    /**
     * Volatile so that a token written by a background thread is seen by callers on other threads.
     */
    @Volatile
    private var mToken: Token? = null
    /*
    过期时间基于系统启动到现在的时间(毫秒)
     */
    private val MAX_SAFE_PERIOD = (Constants.COMPENSATE_TIME * 1000) //最大安全时间
    /**
     * Works out to 60,000 ms, against 1,800,000 ms for MAX_SAFE_PERIOD.
     */
    private val MIN_SAFE_PERIOD = (Constants.COMPENSATE_TIME * 1000) / 30  //最小时间

    private val isRunning = AtomicBoolean(false)

    /**
     * A token counts as expired when it is missing, empty, or has less than 60,000 ms left. For
     * example, a deadline of 8,200,000 checked at 8,150,000 leaves 50,000, so it is expired.
     */
    fun isExpire(): Boolean {
        val time = getSystemClock()
        val tokenValue = mToken?.token
        val tokenTime = mToken?.expirationTime ?: 0
        var isAvailable = false
        if (tokenValue?.isNotEmpty() == true && tokenTime - time >= MIN_SAFE_PERIOD) {
            isAvailable = true
        }

        return !isAvailable
    }

    private fun checkAndGetToken() {
        val time = getSystemClock()
        val tokenValue = mToken?.token
        // Only reached when the token is not expired, so this covers 60 s to 30 min remaining. For
        // a 7200 s token, refreshing starts after 5400 s.
        if (tokenValue?.isNotEmpty() == true && (mToken?.expirationTime ?: 0) - time < MAX_SAFE_PERIOD) {
            asyncGetToken()
        }
    }

    fun getToken(): String? {
        return getToken(false)
    }

    fun getToken(wait: Boolean): String? {
        when {
            // With wait=true the calling thread blocks on the network request. With wait=false,
            // null or the stale token is returned at once.
            isExpire() -> if (wait) requestToken() else asyncGetToken()
            else -> checkAndGetToken()
        }
        return mToken?.token
    }

    /**
     * Always makes a blocking request. If it fails, the previous mToken is kept and returned.
     */
    fun resetAndGetToken(): String? {
        requestToken()
        return mToken?.token
    }

    private fun asyncGetToken() {
        Thread {
            // A thread is started on every call, but it exits without requesting if another
            // refresh is already in flight.
            if (isRunning.compareAndSet(false, true)) {
                requestToken()
                isRunning.set(false)
            }
        }.start()
    }

    internal fun requestToken(): Boolean {
        return requestToken(Constants.APPID, Constants.APPSECRET)
    }

    private fun requestToken(appid: String, appsecret: String): Boolean {
        var state = false
        try {
            val client = HttpModel.okHttpClient
            val tokenUrl = Constants.TOKEN_URL
            val url = "$tokenUrl?action=getAccessTokenByApp&appid=$appid&appsecret=$appsecret"
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

            val call = client.newCall(request)

            // Blocks until the server answers. Network exceptions land in the outer catch and the
            // method returns false.
            val response = call.execute()
            when (response.code) {
                200 -> {
                    val json = response.body?.string()
                    if (json != null) {
                        try {
                            val tokenReply = GsonFactory.getGson().fromJson(json, TokenReply::class.java)
                            // Expects accessToken to hold the token first and its lifetime in
                            // seconds second. A null array or one with fewer than two entries
                            // fails this check.
                            if (tokenReply.accessToken?.size in 2..Integer.MAX_VALUE) {
                                try {
                                    // Turns the lifetime into an elapsed-realtime deadline. For
                                    // example, "7200" at 1,000,000 ms gives 8,200,000 ms.
                                    val time = getSystemClock() + tokenReply.accessToken!![1].toLong() * 1000
                                    mToken = Token("common", tokenReply.accessToken!![0], time)
                                    Logger.i("token time : $time")
                                    state = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.w("${Constants.LOG_TAG}, get token exception, invalid time : ${tokenReply.accessToken?.get(1)}")
                                }
                            } else {
                                    Logger.w("${Constants.LOG_TAG}, get token failure ${tokenReply.errorMsg}")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.w("${Constants.LOG_TAG}, json parse exception")
                        }
                    } else {
                        Logger.w("${Constants.LOG_TAG}, get token failure, body is null")
                    }
                }
                else -> {
                    Logger.w("${Constants.LOG_TAG}, get token failure : ${response.code}")
                    response.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return state
    }

    private fun getSystemClock(): Long {
        return SystemClock.elapsedRealtime()
    }
}
