package com.tencent.tauth;

/**
 * Stand-in for QQ's SDK (not served by any registry): how a share ends.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
