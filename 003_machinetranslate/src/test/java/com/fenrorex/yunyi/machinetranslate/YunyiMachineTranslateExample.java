/*
 * Prints one YunyiMachineTranslate result from the text, from and to properties (defaults empty, 0
 * and 3). It then prints the token ids TokenManager holds for zh to en and for en to zh.
 * TokenManager.getInstance is given the application. The cloud is stopped in finally, even if a
 * call throws.
 */
package com.fenrorex.yunyi.machinetranslate;

import com.fenrorex.universal.translate.ITranslate;
import com.fenrorex.yunyi.machinetranslate.utils.TokenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;

/** The host's part, against the stand-in: -Dtext=… -Dfrom=0 -Dto=3 (README). */
@RunWith(RobolectricTestRunner.class)
public class YunyiMachineTranslateExample {

    @Test
    public void run() throws Exception {
        CloudStandIn cloud = new CloudStandIn().start();
        try {
            ITranslate translate = new YunyiMachineTranslate(RuntimeEnvironment.getApplication());
            System.out.println(translate.translate(1, System.getProperty("text", ""),
                    Integer.getInteger("from", 0), Integer.getInteger("to", 3)));
            TokenManager tokens = TokenManager.getInstance(RuntimeEnvironment.getApplication());
            System.out.println("zh->en token: " + tokens.getZh_enToken().getTokenId());
            System.out.println("en->zh token: " + tokens.getEn_zhToken().getTokenId());
        } finally {
            cloud.stop();
        }
    }
}
