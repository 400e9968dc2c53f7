/*
 * Lists the callbacks native code makes during a session: joining, readiness and leaving of the
 * room, remote users arriving, leaving and starting or stopping audio and video, first frames and
 * size changes per device, snapshots, volumes, network quality, messages and disconnection.
 */
package tb.sccengine.scc.core;

import tb.sccengine.scc.dataformat.SccVideoFormat;

/**
 * Engine callbacks from native; SccEngineEvHandlerJNIImpl delivers them to the app's
 * ISccEngineEvHandler on the main thread.
 */
public interface ISccEngineEvHandlerJNI {
    void onJoinRoom(long rid, int uid, int result);
    void onRoomReady();
    void onLeaveRoom(int error);
    void onUserJoin(int uid, String nick, String service);
    void onUserInfo(int uid, String propkey, String propval);
    void onUserLeave(int uid, int error);
    void onUserAudioStart(int uid);
    void onUserAudioStop(int uid);
    void onUserVideoStart(int uid, String devId);
    void onUserVideoStop(int uid, String devId);
    void onFirstVideoFrame(String devId, int width, int height, int elapsed);
    void onVideoSizeChanged(String devId, int width, int height, int rotation);
    /**
     * The image comes with an explicit length, imageLen, and format is passed on unread.
     */
    void onSnapshot(int error, String path, byte[] image, int imageLen, SccVideoFormat format);
    void onVideoDeviceStateChange(String devId, int deviceState, int deviceErrorCode);
    void onRecordVolumeIndication(int volume);
    void onPlaybackVolumeIndication(int volume);
    void onUserFirstVideoFrame(int uid, String devId, int width, int height, int elapsed);
    void onUserVideoSizeChanged(int uid, String devId, int width, int height, int rotation);
    void onUserAudioVolumeIndication(int uid, int volume);
    void onNetworkQuality(int quality, int bandwidthKbps);
    void onMessage(int fromUid, byte[] data, int length);
    void onDisconnect(int error);
}
