/*
 * Request codes passed when one activity starts another and waits for its result.
 */
package com.dorraria.wkimtiandroid.macros;

/**
 * Activity之间跳转使用的requestCode
 */
public class BaseConstants {
    // 打开站点设置页面的requestCode
    public static final int REQUEST_SET_SITE = 100;
    public static final int REQUEST_SCAN = 49374;
}
