package tb.sccengine.scc.dataformat;

/**
 * Format of the thumbnail that native hands to onSnapshot; passed through to the app unread.
 */
public class SccVideoFormat {
}
