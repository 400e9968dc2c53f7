/*
 * Permission bit flags, one bit each, so several can be OR-ed into one int.
 */
package tb.mtgengine.mtg.macros;

public final class MtgPermission {
    public final static int kMeetingPermissionAudio       = 0x00000001;
    public final static int kMeetingPermissionVideo       = 0x00000002;
    public final static int kMeetingPermissionAnnotation  = 0x00000004;
}
