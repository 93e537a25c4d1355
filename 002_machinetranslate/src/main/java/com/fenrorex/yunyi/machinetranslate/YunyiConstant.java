/*
 * Base URLs for translation and token requests; both hold the same server address.
 */
package com.fenrorex.yunyi.machinetranslate;

public class YunyiConstant {

    public static final String PATH_YUNYI_TRANSLATE = "http://xm-nmt-1.cloudtrans.org:2201/";
    public static final String PATH_YUNYI_TOKEN = "http://xm-nmt-1.cloudtrans.org:2201/";
}
