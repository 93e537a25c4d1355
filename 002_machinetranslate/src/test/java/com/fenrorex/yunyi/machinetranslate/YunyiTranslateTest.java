package com.fenrorex.yunyi.machinetranslate;

import static org.junit.Assert.assertEquals;

import com.fenrorex.universal.translate.ITranslate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YunyiTranslateTest {

    @Test
    public void languageThatEngine14LacksGives58001() {
        ITranslate translate = new YunyiTranslate(RuntimeEnvironment.getApplication());
        assertEquals(58001, translate.translate(1, "hello", 7, 3).getState());
    }
}
