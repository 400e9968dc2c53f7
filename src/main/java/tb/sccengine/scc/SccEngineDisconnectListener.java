/*
 * Connects the native disconnect-room callback to SccEngine, clearing the engine's data on each
 * reported disconnect, whatever the reason code.
 */
package tb.sccengine.scc;

import tb.sccengine.scc.core.SccEngineEvHandlerJNIImpl.IDisconnectRoomListener;

final class SccEngineDisconnectListener implements IDisconnectRoomListener {
    final SccEngine engine;

    SccEngineDisconnectListener(SccEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onDisconnect(int reason) {
        this.engine._clearData();
    }
}
