/*
 * Checks the token caching of TokenManage and TokenHelper against a CloudStandIn started once for
 * the whole class. Expiry is driven through Robolectric's clocks: LIFETIME_S (7200 seconds) of
 * main-looper idling, and also the same length of simulated deep sleep, must each lead to a new
 * token being fetched. So whatever clock the cache uses has to advance in both cases.
 */
package com.fenrorex.yunyi.translate

import android.os.Looper
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import standin.CloudStandIn

@RunWith(RobolectricTestRunner::class)
class TokenManageTest {

    companion object {
        private lateinit var cloud: CloudStandIn

        @JvmStatic
        @BeforeClass
        fun startCloud() {
            cloud = CloudStandIn().start()
        }

        @JvmStatic
        @AfterClass
        fun stopCloud() = cloud.stop()
    }

    @Test
    fun tokenIsReusedWhileValidAndAskedAgainOnceExpired() {
        val manage = TokenManage()
        // !! fails the test with a NullPointerException if no token comes back for zh-cn_en.
        val first = manage.getToken("zh-cn_en")!!.token
        assertEquals(first, manage.getToken("zh-cn_en")!!.token)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CloudStandIn.LIFETIME_S.toLong()))
        val renewed = manage.getToken("zh-cn_en")!!.token
        assertNotEquals(first, renewed)
        ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(CloudStandIn.LIFETIME_S.toLong()))
        assertNotEquals(renewed, manage.getToken("zh-cn_en")!!.token)
    }

    @Test
    fun unknownPairGivesNull() {
        // A pair with no token must give null rather than throw.
        assertNull(TokenManage().getToken("fr_de"))
    }

    @Test
    fun helperFetchesWhenAskedToWaitAndRenewsOnReset() {
        // getToken(true) must give a token at once, and isExpire must then be false.
        // resetAndGetToken must give a different token, and after LIFETIME_S of deep sleep
        // isExpire must turn true.
        val token = TokenHelper.getToken(true)
        assertNotNull(token)
        assertEquals(false, TokenHelper.isExpire())
        assertNotEquals(token, TokenHelper.resetAndGetToken())
        ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(CloudStandIn.LIFETIME_S.toLong()))
        assertEquals(true, TokenHelper.isExpire())
    }
}
