/*
 * Compares server and local version codes to decide the update action.
 */
package com.dorraria.wkimtiandroid.utils.version;

/**
 * 版本比较策略
 */
public interface IUpdateStrategy {

    int getUpdateAction(String serverVersionCode, String localVersionCode);

    boolean isNewVersion();
}
