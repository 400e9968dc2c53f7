package tb.mtgengine.mtg.core.screenshare;

/**
 * 屏幕共享 事件回调接口.
 */
public interface IMtgScreenShareEvHandlerJNI {

	/**
	 * 屏幕分享开始回调
	 * @param uid 分享者uid
	 * @param deviceName 设备名
	 * @param timestampStart 开始时间戳
	 * */
	void onScreenShareStart(int uid, String deviceName, long timestampStart);

	/**
	 * 屏幕分享结束回调
	 * @param uid 分享者uid
	 * */
	void onScreenShareStop(int uid);
}
