package tb.mtgengine.mtg;

/**
 * Both callbacks default to empty bodies. A stop carries only the user id, not the share id, so it
 * cannot be matched to one particular share.
 */
public abstract class IMtgScreenShareEvHandler {

    /** 屏幕共享开始事件
     * @param uid 屏幕共享的用户ID
     * @param share_id 当前video ID（唯一）
     * @param src_type 屏幕共享源类型 见<a href="./MtgMacro.html#SHARESOURCE_TYPE_SCREEN">MtgMacro.h</a>
     <br> @li SHARESOURCE_TYPE_SCREEN       0  屏幕共享 （当前只支持桌面共享）
     <br> @li SHARESOURCE_TYPE_APP          1  应用程序共享
     <br> @li SHARESOURCE_TYPE_FILE         2  文件共享
     <br> @li SHARESOURCE_TYPE_WARE_BOARD   3  白板共享
     <br> @li SHARESOURCE_TYPE_EXTRAN       4  外部共享
     */
    public void onScreenShareStart(int uid, String share_id, long src_type) {}

    /** 屏幕共享结束事件
     * @param uid 结束屏幕共享的用户 id
     */
    public void onScreenShareStop(int uid) {}
}
