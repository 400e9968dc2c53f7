/*
 * Integer codes for the audio output route; NONE is -1, the routes 0 to 3.
 */
package tb.mtgengine.mtg.macros;

public class MtgAudioPlayOutDeviceType {
    public final static int NONE         = -1;
    public final static int SPEAKER_PHONE = 0;
    public final static int WIRED_HEADSET = 1;
    public final static int EARPIECE      = 2;
    public final static int BLUETOOTH     = 3;
}
