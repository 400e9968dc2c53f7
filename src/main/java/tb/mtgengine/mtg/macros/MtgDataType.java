/*
 * Source kind codes: -1 unknown, 0 video, 1 AS.
 */
package tb.mtgengine.mtg.macros;

public final class MtgDataType {
    public final static int kMeetingDataTypeUnknown = -1;
    public final static int kMeetingDataTypeVideo   = 0;
    public final static int kMeetingDataTypeAS      = 1;
}
