package tb.mtgengine.mtg;

/**
 * Meeting Live Event Handler
 */
public abstract class IMtgLiveEvHandler {

    /** 正在连接直播推流服务器
     */
    public void onLiveConnecting() {}

    /** 开始直播推流
     */
    public void onLiveStart() {}

    /** 停止直播推流
     */
    public void onLiveStop() {}

    /** 直播推流预配置

     @param profile     参数见   [TBLiveKit](interface_tbsdk_1_1mtgsdk_1_1_t_b_live_kit.html#a520f2d89103beb8283b05ce7e86d1453)
     setLiveTranscoding
     */
    public void onLiveProfile(String profile) {}

    /** 直播布局类型改变（只会在rtmp服务上设置）

     @param layout_type 布局类型： 见<a href="./MtgMacro.html#LIVE_LAYOUT_TYPE_AUTO">MtgMacro.h</a>
     <br> @li 1：自动布局(当前固定））
     <br> @li 其他：预留
     */
    public void onLiveLayoutType(int layout_type) {}

    /** 直播布局信息改变

     @param layout_info json数据格式如下：
     <br> { “version”: “1.0.0”,
     \n   “layout_uids”: [
     \n     {“user_id”: 1111,
     \n      “user_type”: 0,
     \n      “user_size” : 0}，
     \n     { “user_id”: 2222,
     \n       “user_type”: 0;
     \n       “user_size” : 0}，
     <br>     ……
     \n   ]
     }
     */
    public void onLiveLayoutInfo(String layout_info) {}

    /** 直播警告

     @param warn         警告码
     */
    public void onLiveWarning(int warn) {}
}
