package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK: a web page to share.
 */
public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
