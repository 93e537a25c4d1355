/*
 * Endpoints, per-direction app credentials, a log tag and a lifetime margin that TokenManage uses
 * to fetch and cache access tokens.
 */
package com.fenrorex.yunyi.translate

object Constants {
    /**
     * TokenManage posts its token requests to the Xiamen auth endpoint.
     */
    const val TOKEN_URL_XIAMEN = "http://xm-nmt-1.cloudtrans.org:2201/api/v3.0/auth"
    const val TOKEN_URL_XUZHOU = "http://sz-nmt-1.cloudtrans.org:2207/api/v3.0/auth"
    const val TRANSLATE_URL_XIAMEN = "http://xm-nmt-1.cloudtrans.org:2201/api/v3.0/translate";
    const val TRANSLATE_URL_XUZHOU = "http://sz-nmt-1.cloudtrans.org:2207/api/v3.0/translate";
    /**
     * Each appid/appsecret pair serves one direction, picked by a "source_target" key in
     * requestToken; an empty value makes it skip the network call.
     */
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
     * Prefixed to every warning that TokenManage logs.
     */
    const val LOG_TAG = "translate engine : 14"
    /**
     * 换取token时从有效期中扣除的秒数
     */
    const val COMPENSATE_TIME = 1800
}
