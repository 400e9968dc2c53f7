/*
 * Clears the engine's meeting data through _clearData on every disconnect, whatever reason code
 * arrives.
 */
package tb.mtgengine.mtg;

import tb.mtgengine.mtg.core.MtgEngineEvHandlerJNIImpl;

/**
 * 会议断开连接监听
 */
final class MtgDisconnectListener implements MtgEngineEvHandlerJNIImpl.IDisconnectMeetingListener {

    MtgDisconnectListener(MtgEngine engine){
        this.engine = engine;
    }

    final MtgEngine engine;

    @Override
    public final void onDisconnect(int reason) {
        engine._clearData();
    }
}
