/*
 * Checks the results and state codes of YunyiMachineTranslate, and the token caching of
 * TokenManager, against a CloudStandIn started once for the whole class. Translations are expected
 * as the target code, a colon and the source text. Empty text must give 59000, no reachable
 * service 59001, and language id 7 58001. The tests that stop the service restart it in finally,
 * so later tests and stopCloud find it running.
 */
package com.fenrorex.yunyi.machinetranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrorex.universal.entity.translate.TransResult;
import com.fenrorex.universal.translate.ITranslate;
import com.fenrorex.yunyi.machinetranslate.entity.Token;
import com.fenrorex.yunyi.machinetranslate.utils.TokenManager;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class YunyiMachineTranslateTest {
    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void translatesThroughNmt() {
        // Id 0 to id 3 must give state 0, the source kept as sent and en:你好 as the translation.
        TransResult result = new YunyiMachineTranslate(RuntimeEnvironment.getApplication()).translate(1, "你好", 0, 3);
        assertEquals(0, result.getState());
        assertEquals("你好", result.getResults()[0].getSrc());
        assertEquals("en:你好", result.getResults()[0].getDst());
    }

    @Test
    public void refusalOfTheServiceGives59000() {
        ITranslate translate = new YunyiMachineTranslate(RuntimeEnvironment.getApplication());
        assertEquals(59000, translate.translate(1, "", 0, 3).getState());
    }

    @Test
    public void unreachableServiceGives59001() throws Exception {
        ITranslate translate = new YunyiMachineTranslate(RuntimeEnvironment.getApplication());
        // The service is stopped before this instance's first call, so nothing could have been
        // fetched earlier.
        cloud.stop();
        try {
            assertEquals(59001, translate.translate(1, "hello", 3, 0).getState());
        } finally {
            cloud.start();
        }
    }

    @Test
    public void languageThatEngine14LacksGives58001() {
        ITranslate translate = new YunyiMachineTranslate(RuntimeEnvironment.getApplication());
        // Here 7 is the target rather than the source, and it must also give 58001.
        assertEquals(58001, translate.translate(1, "hello", 3, 7).getState());
    }

    @Test
    public void tokensOfBothDirectionsAreFetchedAndKept() {
        TokenManager manager = TokenManager.getInstance(RuntimeEnvironment.getApplication());
        Token zhEn = manager.getZh_enToken();
        Token enZh = manager.getEn_zhToken();
        assertNotNull(zhEn.getTokenId());
        assertNotNull(enZh.getTokenId());
        // 10 seconds of looper time is far under the 7200 s of LIFETIME_S. The very same Token
        // objects must come back twice each, so nothing replaced them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < 2; i++) {
            assertSame(zhEn, manager.getZh_enToken());
            assertSame(enZh, manager.getEn_zhToken());
        }
    }
}
