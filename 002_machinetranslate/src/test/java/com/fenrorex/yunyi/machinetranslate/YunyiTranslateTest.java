/*
 * Checks the state codes and results of YunyiTranslate against a CloudStandIn started once for the
 * whole class, with a fresh YunyiTranslate in each test. A successful translation is expected to
 * be the target code, a colon and the source text. That is how the expected values en:你好 and
 * zh-cn:hello are formed.
 */
package com.fenrorex.yunyi.machinetranslate;

import static org.junit.Assert.assertEquals;

import com.fenrorex.universal.entity.translate.TransResult;
import com.fenrorex.universal.translate.ITranslate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class YunyiTranslateTest {
    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    private static ITranslate translate() {
        return new YunyiTranslate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void translatesBothWaysWithATokenOfThePair() {
        // Ids 0 and 3 map to zh-cn and en, as the expected prefixes show, and the reverse
        // direction must work too.
        TransResult toEn = translate().translate(1, "你好", 0, 3);
        assertEquals(0, toEn.getState());
        assertEquals("你好", toEn.getResults()[0].getSrc());
        assertEquals("en:你好", toEn.getResults()[0].getDst());
        assertEquals("zh-cn:hello", translate().translate(2, "hello", 3, 0).getResults()[0].getDst());
    }

    @Test
    public void refusalOfTheServiceGives59000() {
        // Empty text is expected to be refused with state 59000.
        assertEquals(59000, translate().translate(1, "", 0, 3).getState());
    }

    @Test
    public void pairWithNoTokenGives59001() {
        // Translating from id 0 to the same id 0 is a pair expected to have no token, giving
        // 59001.
        assertEquals(59001, translate().translate(1, "你好", 0, 0).getState());
    }

    @Test
    public void unreachableServiceGives59001() throws Exception {
        ITranslate translate = translate();
        assertEquals(0, translate.translate(1, "你好", 0, 3).getState());
        // The first call succeeds while the service is up. With the service stopped, the second
        // call on the same instance must give 59001. finally restarts the service so later tests
        // and stopCloud find it running.
        cloud.stop();
        try {
            assertEquals(59001, translate.translate(2, "你好", 0, 3).getState());
        } finally {
            cloud.start();
        }
    }

    @Test
    public void languageThatEngine14LacksGives58001() {
        // Source id 7 is expected to give 58001.
        assertEquals(58001, translate().translate(1, "hello", 7, 3).getState());
    }
}
