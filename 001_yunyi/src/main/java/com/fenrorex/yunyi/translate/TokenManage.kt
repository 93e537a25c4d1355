/*
 * Fetches and caches access tokens for translation language pairs, keyed by strings such as
 * "vi_en". When the object is built, a background thread prefetches four pairs. Afterwards,
 * getToken serves a cached token while it is unexpired and non-empty, and otherwise refetches it.
 * Every fetch flows from the key to its app credentials, then to a form POST, then to JSON
 * parsing, and finally into the shared map as a Token whose expiry is measured on the
 * elapsedRealtime clock.
 */
package com.fenrorex.yunyi.translate

import android.os.SystemClock
import com.fenrorex.logger.Logger
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.HttpModel
import com.fenrorex.yunyi.translate.entity.Token
import com.fenrorex.yunyi.translate.entity.TokenReply
import okhttp3.FormBody
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class TokenManage {

    /**
     * Holds the latest Token per key. It is a concurrent map because the prefetch thread writes to
     * it while callers of getToken read from it and write to it.
     */
    private val mTokens : MutableMap<String, Token> = ConcurrentHashMap()
    private val COMMON_KEY = "common"
    /**
     * Set while a prefetch is running, so that overlapping resetAll calls do no work.
     */
    private val isRunning = AtomicBoolean(false)


    init {
        // This returns at once; a getToken call made before the prefetch finishes fetches the
        // token itself.
        resetAll()
    }

    private fun resetAll(){
        Thread{
            // Only the thread that flips the flag from false to true runs the requests. The flag
            // is cleared after the last request.
            if(isRunning.compareAndSet(false, true)){
                requestToken("zh-cn_vi")
                requestToken("vi_zh-cn")
                requestToken("en_vi")
                requestToken("vi_en")
                isRunning.set(false)
            }
        }.start()
    }

    private fun requestToken(key : String) : Boolean {
        // Maps the pair key to its credentials; any other key gives nulls.
        val (appid, appsecret) = when (key) {
            "zh-cn_en" -> Pair(
                    "YOUR_APP_ID_ZH_CN_EN",
                    "YOUR_APP_SECRET_ZH_CN_EN")
            "en_zh-cn" -> Pair(
                    "YOUR_APP_ID_EN_ZH_CN",
                    "YOUR_APP_SECRET_EN_ZH_CN")
            "zh-cn_vi" -> Pair(
                    "YOUR_APP_ID_ZH_CN_VI",
                    "YOUR_APP_SECRET_ZH_CN_VI")
            "vi_zh-cn" -> Pair(
                    "YOUR_APP_ID_VI_ZH_CN",
                    "YOUR_APP_SECRET_VI_ZH_CN")
            "en_vi" -> Pair(
                    "YOUR_APP_ID_EN_VI",
                    "YOUR_APP_SECRET_EN_VI")
            "vi_en" -> Pair(
                   "YOUR_APP_ID_VI_EN",
                    "YOUR_APP_SECRET_VI_EN")
            else -> Pair(null, null)
        }
        // A missing or empty credential returns false without any network call, so the map entry
        // stays as it was.
        if (appid == null || appid.isEmpty() || appsecret == null || appsecret.isEmpty()) {
            return false
        }
        return requestToken(key, appid, appsecret)}

    private fun requestToken(appid : String, appsecret : String) : Boolean {
        // Stores the result under the shared COMMON_KEY instead of a language-pair key.
        return requestToken(COMMON_KEY, appid, appsecret)
    }

    private fun requestToken(key: String, appid : String, appsecret : String) : Boolean {
        // Becomes true only after a Token is stored; every other path logs and leaves it false.
        var state = false
        try {
            val client = HttpModel.okHttpClient
            val body = FormBody.Builder()
                    .add("action", "getAccessTokenByApp")
                    .add("appid", appid)
                    .add("appsecret", appsecret)
                    .build()
            val request = Request.Builder()
                    .url(Constants.TOKEN_URL_XIAMEN)
                    .post(body)
                    .build()
            val call = client.newCall(request)
            val response = call.execute()
            // Only a 200 response is parsed; any other code is logged.
            when(response.code){
                200 -> {
                    val body = response.body?.string()
                    if(body == null){
                        Logger.w("${Constants.LOG_TAG}, get token failure, body is null")
                    }else{
                        try{
                            val reply = GsonFactory.getGson().fromJson(body, TokenReply::class.java)
                            val token = reply.accessToken
                            // Element 0 is the token string and element 1 is its lifetime in
                            // seconds, so a list with fewer than two elements counts as a failure.
                            if(token == null || token.size !in 2..Int.MAX_VALUE){
                                Logger.w("${Constants.LOG_TAG}, get token failure ${reply.errorMsg}")
                                return false
                            }
                            try {
                                // 有效期单位为秒，提前30分钟过期
                                var time = token[1].toLong()
                                // For example, a lifetime of "7200" with a compensation of 1800
                                // gives 5400 seconds. A lifetime no larger than the compensation
                                // is kept unchanged.
                                if (time > Constants.COMPENSATE_TIME) time -= Constants.COMPENSATE_TIME
                                // Converts to milliseconds to match elapsedRealtime.
                                time *= 1000L
                                // The expiry is an absolute SystemClock.elapsedRealtime() value, so
                                // getToken must compare it against the same clock.
                                mTokens[key] = Token(key, token[0], SystemClock.elapsedRealtime() + time)
                                state = true
                            }catch (e : Exception){
                                e.printStackTrace()
                                Logger.w("${Constants.LOG_TAG}, get token exception, invalid time : ${token[1]}")
                            }
                        }catch (e : Exception){
                            e.printStackTrace()
                            Logger.w("${Constants.LOG_TAG}, json parse exception")
                        }
                    }
                }
                else -> {
                    Logger.w("${Constants.LOG_TAG}, get token failure : ${response.code}")
                    response.close()
                }
            }
        }catch (e : Exception){
            // Network and I/O errors end up here, so the caller just sees false.
            e.printStackTrace()
        }
        return state
    }

    /**
     * 获取指定语种token，无效时重新请求
     * @param key : 翻译语种，诸如zh-cn_ja
     * @return token，获取失败时为null
     */
    fun getToken(key : String) : Token?{
        var valid = false
        // A token is valid only if an entry exists, its expiry is still ahead on the same clock,
        // and the token is non-empty.
        if( mTokens[key]?.let { it.expirationTime > SystemClock.elapsedRealtime() && it.token.isNotEmpty() } == true ){
            valid = true
        }
        if(!valid){
            // This runs a blocking request on the calling thread and ignores the result. The map
            // is read again afterwards, so a failed refresh returns the old entry, or null if
            // there was none.
            requestToken(key)
        }
        return mTokens[key]
    }

}
