/*
 * Stores the reported uid as the engine's own uid only when the join result is 0. Any other result
 * leaves mSelfUid unchanged.
 */
package tb.mtgengine.mtg;

import tb.mtgengine.mtg.core.MtgEngineEvHandlerJNIImpl;

/**
 * 会议加入成功回调
 */
final class MtgJoinListener implements MtgEngineEvHandlerJNIImpl.IJoinMeetingListener {

    MtgJoinListener(MtgEngine engine){
        this.engine = engine;
    }

    final MtgEngine engine;

    @Override
    public final void onJoinMeeting(int uid, int result) {
        if(result == 0){
            engine.mSelfUid = uid;
        }
    }
}
