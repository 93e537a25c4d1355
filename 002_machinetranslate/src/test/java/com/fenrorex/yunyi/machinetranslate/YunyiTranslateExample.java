/*
 * Prints one YunyiTranslate result for session 1: the text property (default empty) from language
 * id from (default 0) to id to (default 3). CloudStandIn runs for the call and is stopped in
 * finally, even if translate throws.
 */
package com.fenrorex.yunyi.machinetranslate;

import com.fenrorex.universal.translate.ITranslate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;

/** The host's part, against the stand-in: -Dtext=… -Dfrom=0 -Dto=3 (README). */
@RunWith(RobolectricTestRunner.class)
public class YunyiTranslateExample {

    @Test
    public void run() throws Exception {
        CloudStandIn cloud = new CloudStandIn().start();
        try {
            ITranslate translate = new YunyiTranslate(RuntimeEnvironment.getApplication());
            System.out.println(translate.translate(1, System.getProperty("text", ""),
                    Integer.getInteger("from", 0), Integer.getInteger("to", 3)));
        } finally {
            cloud.stop();
        }
    }
}
