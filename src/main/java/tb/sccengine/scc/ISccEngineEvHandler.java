/*
 * Callback base for room and media events: joining, readiness and leaving of the room, remote
 * users joining, leaving and changing properties, audio and video start and stop, first frames,
 * size changes, snapshots, volume levels, network quality, messages and disconnects. Every method
 * is an empty default, so a subclass overrides only the events it handles.
 */
package tb.sccengine.scc;

import tb.sccengine.scc.dataformat.SccVideoFormat;

public abstract class ISccEngineEvHandler {
	public void onJoinRoom(long elapsed, int uid, int result) {}
	
	public void onRoomReady() {}
	
	public void onLeaveRoom(int reason) {}
	
	public void onUserJoin(int uid, String name, String info) {}
	
	public void onUserInfo(int uid, String propkey, String propval) {}
	
	public void onUserLeave(int uid, int reason) {}
	
	public void onUserAudioStart(int uid) {}
	
	public void onUserAudioStop(int uid) {}
	
	public void onUserVideoStart(int uid, String profileId) {}
	
	public void onUserVideoStop(int uid, String profileId) {}
	
	public void onFirstVideoFrame(String profileId, int w, int h, int elapsed) {}
	
	public void onVideoSizeChanged(String profileId, int w, int h, int rotation) {}
	
	public void onSnapshot(int result, String path, byte[] thumb, int thumbLen, SccVideoFormat thumbfmt) {}
	
	public void onVideoDeviceStateChange(String name, int type, int state) {}
	
	public void onRecordVolumeIndication(int volume) {}

	public void onPlaybackVolumeIndication(int volume) {}
	
	public void onUserFirstVideoFrame(int uid, String profileId, int w, int h, int elapsed) {}
	
	public void onUserVideoSizeChanged(int uid, String profileId, int w, int h, int rotation) {}
	
	public void onUserAudioVolumeIndication(int uid, int volume) {}
	
	public void onNetworkQuality(int quality, int  bandwidthKbps) {}
	
	public void onMessage(int fromUid, byte[] data, int length) {}
	
	public void onDisconnect(int reason) {}
}
