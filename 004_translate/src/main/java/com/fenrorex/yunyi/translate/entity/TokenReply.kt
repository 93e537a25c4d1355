package com.fenrorex.yunyi.translate.entity

/**
 * Reply of the auth service: accessToken is [token, lifetime in seconds], errorMsg tells a failure.
 */
data class TokenReply(
    val accessToken: List<String>?,
    val errorMsg: String?)
