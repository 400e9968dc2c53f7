/*
 * Contract for live streaming: register an event handler, start and stop a stream, and set its
 * layout.
 */
package tb.mtgengine.mtg;

/**
 * 直播接口
 */
public interface MtgLiveKit {
    int setMtgLiveHandler(IMtgLiveEvHandler handler);

    int start(String url);

    int stop();

    int setLayoutType(int layoutType);

    int setLayoutInfo(String layout);
}
