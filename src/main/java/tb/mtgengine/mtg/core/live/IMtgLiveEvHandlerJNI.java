/*
 * Declares the callbacks that report live session events: connecting, start, stop, profile, layout
 * type and info, and warnings.
 */
package tb.mtgengine.mtg.core.live;

public interface IMtgLiveEvHandlerJNI {

    void onLiveConnecting();

    void onLiveStart();

    void onLiveStop();

    void onLiveProfile(String profile);

    void onLiveLayoutType(int layout_type);

    void onLiveLayoutInfo(String layout_info);

    void onLiveWarning(final int warning);

}
