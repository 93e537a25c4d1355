/*
 * Fetches and caches per-language-pair access tokens from the auth endpoint. Construction starts a
 * background thread that prefetches four directions; getToken serves a cached token while it is
 * unexpired and non-empty, and otherwise refreshes it synchronously on the caller's thread.
 * requestToken is the single writer of the shared map: it posts the pair's credentials, parses a
 * two-element reply, and stores the token with a deadline on the elapsedRealtime clock.
 */
package com.fenrorex.yunyi.translate

import android.os.SystemClock
import com.fenrorex.logger.Logger
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.HttpModel
import com.fenrorex.yunyi.translate.Constants.APPID_EN_VI
import com.fenrorex.yunyi.translate.Constants.APPID_EN_ZH_CN
import com.fenrorex.yunyi.translate.Constants.APPID_VI_EN
import com.fenrorex.yunyi.translate.Constants.APPID_VI_ZH_CN
import com.fenrorex.yunyi.translate.Constants.APPID_ZH_CN_EN
import com.fenrorex.yunyi.translate.Constants.APPID_ZH_CN_VI
import com.fenrorex.yunyi.translate.Constants.APPSECRET_EN_VI
import com.fenrorex.yunyi.translate.Constants.APPSECRET_EN_ZH_CN
import com.fenrorex.yunyi.translate.Constants.APPSECRET_VI_EN
import com.fenrorex.yunyi.translate.Constants.APPSECRET_VI_ZH_CN
import com.fenrorex.yunyi.translate.Constants.APPSECRET_ZH_CN_EN
import com.fenrorex.yunyi.translate.Constants.APPSECRET_ZH_CN_VI
import com.fenrorex.yunyi.translate.Constants.COMPENSATE_TIME
import com.fenrorex.yunyi.translate.Constants.LOG_TAG
import com.fenrorex.yunyi.translate.entity.Token
import com.fenrorex.yunyi.translate.entity.TokenReply
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.FormBody
import okhttp3.Request

class TokenManage {

    /**
     * Keyed by "source_target"; a ConcurrentHashMap because the prefetch thread and callers of
     * getToken write it at the same time.
     */
    private val mTokens = ConcurrentHashMap<String, Token>()

    /**
     * Keeps a second resetAll on this instance from running its prefetch while one is under way.
     */
    private val isRunning = AtomicBoolean(false)

    /**
     * 初始化
     */
    init {
        resetAll()
    }

    /**
     * 获取token，key为源语言_目标语言
     */
    fun getToken(key: String): Token? {
        mTokens[key]?.let {
            // elapsedRealtime is monotonic and includes deep sleep, so a change to the wall clock
            // cannot make a token look fresh or stale.
            if(it.expirationTime > SystemClock.elapsedRealtime() && it.token.isNotEmpty()) {
                return it
            }
        }
        // This call blocks on the network, and its result is ignored; the map read below decides
        // what is returned.
        requestToken(key)
        // Returns null if no token was ever fetched, and returns the old expired entry if this
        // refresh failed.
        return mTokens[key]
    }

    /**
     * 后台请求token
     */
    private fun resetAll() {
        Thread(Runnable {
            // The flag is cleared only after all four requests finish; requestToken catches its
            // own exceptions, so the clear is reached.
            if(isRunning.compareAndSet(false, true)) {
                // zh-cn_en and en_zh-cn are not prefetched and are fetched on their first
                // getToken.
                requestToken("zh-cn_vi")
                requestToken("vi_zh-cn")
                requestToken("en_vi")
                requestToken("vi_en")
                isRunning.set(false)
            }
        }).start()
    }

    /**
     * 获取token
     */
    private fun requestToken(key: String): Boolean {
        var appid: String? = null
        var appsecret: String? = null
        when (key) {
            "zh-cn_en" -> {
                appid = APPID_ZH_CN_EN
                appsecret = APPSECRET_ZH_CN_EN
            }
            "en_zh-cn" -> {
                appid = APPID_EN_ZH_CN
                appsecret = APPSECRET_EN_ZH_CN
            }
            "zh-cn_vi" -> {
                appid = APPID_ZH_CN_VI
                appsecret = APPSECRET_ZH_CN_VI
            }
            "vi_zh-cn" -> {
                appid = APPID_VI_ZH_CN
                appsecret = APPSECRET_VI_ZH_CN
            }
            "en_vi" -> {
                appid = APPID_EN_VI
                appsecret = APPSECRET_EN_VI
            }
            "vi_en" -> {
                appid = APPID_VI_EN
                appsecret = APPSECRET_VI_EN
            }
        }
        // Unknown keys leave both values null, so nothing is requested and false is returned.
        if (appid != null && appid.isNotEmpty() && appsecret != null && appsecret.isNotEmpty()) {
            try {
                val okHttpClient = HttpModel.okHttpClient
                val requestBody = FormBody.Builder()
                    .add("action", "getAccessTokenByApp")
                    .add("appid", appid)
                    .add("appsecret", appsecret)
                    .build()
                val request = Request.Builder()
                    .url(Constants.TOKEN_URL_XIAMEN)
                    .post(requestBody)
                    .build()
                val call = okHttpClient.newCall(request)
                val response = call.execute()
                when (response.code) {
                    200 -> {
                        // string() reads the whole body and closes the response.
                        val reply = response.body?.string()
                        if (reply != null) {
                            try {
                                val tokenReply: TokenReply =
                                    GsonFactory.getGson().fromJson(reply, TokenReply::class.java)
                                val token = tokenReply.accessToken
                                val size = token?.size
                                // The reply must hold at least the token string and its lifetime
                                // in seconds.
                                if (size != null && size in 2..Int.MAX_VALUE) {
                                    try {
                                        // A non-numeric lifetime throws here, is logged by the
                                        // catch below, and the method returns false.
                                        var time: Long = token[1].toLong()
                                        // Example: "7200" becomes 5400 s, so the deadline is now +
                                        // 5,400,000 ms; a lifetime of 1800 or less is kept as is,
                                        // e.g. 600 gives now + 600,000 ms.
                                        if (time > COMPENSATE_TIME) {
                                            time -= COMPENSATE_TIME
                                        }
                                        mTokens[key] = Token(
                                            key,
                                            token[0],
                                            time * 1000 + SystemClock.elapsedRealtime()
                                        )
                                        return true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Logger.w("$LOG_TAG, get token exception, invalid time : ${token[1]}")
                                    }
                                } else {
                                    Logger.w("$LOG_TAG, get token failure ${tokenReply.errorMsg}")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.w("$LOG_TAG, json parse exception")
                            }
                        } else {
                            Logger.w("$LOG_TAG, get token failure, body is null")
                        }
                    }
                    else -> {
                        Logger.w("$LOG_TAG, get token failure : ${response.code}")
                        // Closed here because the body is never read on this path.
                        response.close()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }
}
