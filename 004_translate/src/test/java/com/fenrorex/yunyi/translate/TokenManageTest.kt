/*
 * Pins down exactly when TokenManage renews a token. It must return the same object until
 * LIFETIME_S minus Constants.COMPENSATE_TIME seconds have passed, and a new token from that moment
 * on. This must hold whether time passes by idling the main looper or by simulated deep sleep.
 */
package com.fenrorex.yunyi.translate

import android.os.Looper
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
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
    fun tokenIsKeptUntilItsLifetimeLessCompensateTimePasses() {
        val manage = TokenManage()
        val first = manage.getToken("en_zh-cn")!!
        // In milliseconds. For example, if COMPENSATE_TIME were 300, this would be (7200 - 300) *
        // 1000 = 6,900,000.
        val kept = (CloudStandIn.LIFETIME_S - Constants.COMPENSATE_TIME) * 1000L
        // One millisecond short of the renewal point, the cached object itself must still come
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(kept - 1))
        assertSame(first, manage.getToken("en_zh-cn"))
        // This last millisecond reaches the point exactly, so renewal must happen once elapsed
        // time equals the point, not only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val renewed = manage.getToken("en_zh-cn")!!
        assertNotEquals(first.token, renewed.token)
        // Deep sleep of the same length must also count, so the renewed token is replaced in turn.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(kept))
        assertNotEquals(renewed.token, manage.getToken("en_zh-cn")!!.token)
    }
}
