package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request base class (the real SDK is not served by any registry):
 * only the members this app calls. A request knows its command type.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
