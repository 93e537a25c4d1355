/*
 * Prints what TokenManage gives for the key property, zh-cn_en by default, with CloudStandIn
 * running for the call and stopped in finally.
 */
package com.fenrorex.yunyi.translate

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.CloudStandIn

/** The host's part, against the stand-in: -Dkey=zh-cn_en (README). */
@RunWith(RobolectricTestRunner::class)
class TokenManageExample {

    @Test
    fun run() {
        val cloud = CloudStandIn().start()
        try {
            val key = System.getProperty("key", "zh-cn_en")
            println("$key: ${TokenManage().getToken(key)}")
        } finally {
            cloud.stop()
        }
    }
}
