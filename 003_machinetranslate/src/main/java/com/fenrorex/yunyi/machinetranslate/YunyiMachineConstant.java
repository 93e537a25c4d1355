package com.fenrorex.yunyi.machinetranslate;

/**
 * 常量
 */

public class YunyiMachineConstant {
    /** 接口请求地址 */
    public static final String PATH_YUNYI_TRANSLATE = "http://sz-nmt-1.cloudtrans.org:2201/";
    /** 获取云译翻译的token接口请求地址 */
    public static final String PATH_YUNYI_TOKEN = "http://xm-nmt-1.cloudtrans.org:2201/";

}
