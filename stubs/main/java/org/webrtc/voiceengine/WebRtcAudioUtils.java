package org.webrtc.voiceengine;

/**
 * Stand-in for WebRTC's legacy audio device module utilities (org.webrtc.voiceengine), whose
 * native library is not served by any registry: keeps the sample rate that is set, nothing more.
 */
public final class WebRtcAudioUtils {
    private static int sDefaultSampleRateHz = 16000;

    public static synchronized void setDefaultSampleRateHz(int sampleRateHz) {
        sDefaultSampleRateHz = sampleRateHz;
    }
}
