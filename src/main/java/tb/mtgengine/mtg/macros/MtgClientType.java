/*
 * Client platform codes from 0 to 4, with 0 meaning unknown.
 */
package tb.mtgengine.mtg.macros;

public class MtgClientType {
    public static final int kMtgClientTypeUnkown  = 0;
    public static final int kMtgClientTypeWindows = 1;
    public static final int kMtgClientTypeMac     = 2;
    public static final int kMtgClientTypeAndroid = 3;
    public static final int kMtgClientTypeIOS     = 4;
}
