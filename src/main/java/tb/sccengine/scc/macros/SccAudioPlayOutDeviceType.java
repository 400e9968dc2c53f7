/*
 * Integer codes for audio playout routes, with NONE as -1 and the routes numbered from zero.
 */
package tb.sccengine.scc.macros;

public class SccAudioPlayOutDeviceType {

  public static final int NONE = -1;

  public static final int SPEAKER_PHONE = 0;
  public static final int WIRED_HEADSET = 1;
  public static final int EARPIECE = 2;
  public static final int BLUETOOTH = 3;

  public SccAudioPlayOutDeviceType() {}
}
