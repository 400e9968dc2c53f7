package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK: the request that sends a message to a WeChat chat.
 */
public class SendMessageToWX {
    public static final int COMMAND_TYPE = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return COMMAND_TYPE;
        }
    }
}
