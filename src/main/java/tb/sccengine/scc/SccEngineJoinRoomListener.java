/*
 * Records the local user id on SccEngine when a join-room result arrives; only a result of 0
 * stores the uid, and any other result leaves mSelfUid unchanged.
 */
package tb.sccengine.scc;

import tb.sccengine.scc.core.SccEngineEvHandlerJNIImpl.IJoinRoomListener;

final class SccEngineJoinRoomListener implements IJoinRoomListener {
    final SccEngine engine;

    SccEngineJoinRoomListener(SccEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onJoinRoom(int uid, int result) {
        if (result == 0) {
            this.engine.mSelfUid = uid;
        }
    }
}
