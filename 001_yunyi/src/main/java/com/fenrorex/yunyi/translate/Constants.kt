/*
 * Holds compile-time values for the translate package: token and translation endpoints, per
 * language pair and generic app id and secret pairs, a token timing margin in seconds, and a log
 * tag. TokenHelper reads TOKEN_URL, APPID, APPSECRET, COMPENSATE_TIME and LOG_TAG from here.
 */
package com.fenrorex.yunyi.translate

internal object Constants {

    const val TOKEN_URL_XIAMEN = "https://sz-nmt-2.cloudtranslation.com/api/v3.0/auth"
    const val TOKEN_URL_XUZHOU = "https://sz-nmt-1.cloudtrans.org:2207/api/v3.0/auth"
    const val TOKEN_URL = " https://yunyi.mtc.cloudtranslation.com/api/v1.0/auth"
    const val TRANSLATE_URL = "https://yunyi.mtc.cloudtranslation.com/api/v1.0/translate"
    const val TRANSLATE_URL_XIAMEN = "https://sz-nmt-2.cloudtranslation.com/api/v3.0/translate"
    const val TRANSLATE_URL_XUZHOU = "https://sz-nmt-1.cloudtrans.org:2207/api/v3.0/translate"
    const val APPID_ZH_CN_EN = "YOUR_APPID_ZH_CN_EN"
    const val APPID_EN_ZH_CN = "YOUR_APPID_EN_ZH_CN"
    const val APPID_ZH_CN_VI = "YOUR_APPID_ZH_CN_VI"
    const val APPID_VI_ZH_CN = "YOUR_APPID_VI_ZH_CN"
    const val APPID_EN_VI = "YOUR_APPID_EN_VI"
    const val APPID_VI_EN = "YOUR_APPID_VI_EN"
    const val APPSECRET_ZH_CN_EN = "YOUR_APPSECRET_ZH_CN_EN"
    const val APPSECRET_EN_ZH_CN = "YOUR_APPSECRET_EN_ZH_CN"
    const val APPSECRET_ZH_CN_VI = "YOUR_APPSECRET_ZH_CN_VI"
    const val APPSECRET_VI_ZH_CN = "YOUR_APPSECRET_VI_ZH_CN"
    const val APPSECRET_EN_VI = "YOUR_APPSECRET_EN_VI"
    const val APPSECRET_VI_EN = "YOUR_APPSECRET_VI_EN"

    /**
     * TokenHelper.requestToken sends these two as the appid and appsecret query parameters.
     */
    const val APPID = "YOUR_APPID"
    const val APPSECRET = "YOUR_APPSECRET"


    /**
     * Is in seconds. TokenHelper multiplies it by 1000 for 1,800,000 ms, and divides that by 30
     * for 60,000 ms.
     */
    const val COMPENSATE_TIME = 1800 //30分钟

    const val LOG_TAG = "translate engine : 14"
}
