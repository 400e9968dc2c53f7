package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK: the content of a message (here only a web page).
 */
public interface IMediaObject {
}
