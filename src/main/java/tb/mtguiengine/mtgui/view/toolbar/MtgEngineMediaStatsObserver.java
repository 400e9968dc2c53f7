/*
 * Collects media statistics from the meeting engine and turns them into traffic figures for a
 * toolbar readout and a debug list. Each stats callback keeps the newest snapshot in a NetworkData
 * entry, along with the byte growth since the previous snapshot. Receive entries exist only after
 * onModifySubscribeVideo or onModifySubscribeAudio registers them. getUpStream and getDownStream
 * add those per-sample byte deltas into a kb/s or mb/s label, and NetWorkDataAdapter shows the raw
 * snapshots as one text row per stream. onJoinMeeintg has to run before any callback or getter,
 * because onLeaveMeeting sets the shared fields to null.
 */
package tb.mtguiengine.mtgui.view.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.IMtgEngineMediaStatsObserver;
import tb.mtgengine.mtg.macros.MtgDeviceStatus;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineSystemStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendBweStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendStats;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

/**
 * The engine callbacks write the fields below, and the two stream getters and the inner adapter
 * read those same fields.
 */
public class MtgEngineMediaStatsObserver extends IMtgEngineMediaStatsObserver{
    /**
     * Four zero-padded integer digits and two decimals give fixed-width text, for example 5.5
     * becomes "0005.50"; getSpannableNumber later hides the padding zeros.
     */
    private static final String NET_FORMAT_PATTERN = "0000.00";

    /**
     * currentByte holds the bytes sent between the last two snapshots, and mediaStats holds the
     * last MtgEngineVideoSendStats; the per-stream entries use the same scheme.
     */
    private NetworkData mVideoSend
            = new NetworkData(); // 视频发送流量统计
    private NetworkData mAudioSend = new NetworkData(); // 音频发送流量统计
    /**
     * One entry per subscribed video stream, keyed by uid and sourceID, in subscription order;
     * that order also sets the order of the adapter's VideoRecv rows.
     */
    private List<NetworkData> mVideoRecvList
            = new ArrayList<>(); // 视频接收流量统计
    private List<NetworkData> mAudioRecvList = new ArrayList<>(); // 音频接收流量统计
    /**
     * Non-audio, non-video traffic, tracked as a single entry per direction.
     */
    private NetworkData mOtherDataSend = new NetworkData();
    private NetworkData mOtherDataRecv = new NetworkData();

    /**
     * Latest bandwidth-estimate and system snapshots, kept only for display in adapter rows 1 and
     * 0; no deltas are derived from them.
     */
    private MtgEngineVideoSendBweStats mVideoSendBewStats;
    private MtgEngineSystemStats mSystemStats;

    private StringBuilder mStringBuilderNetData = new StringBuilder();

    /**
     * Fresh entries drop any snapshots from an earlier meeting, so the first sample of each stream
     * in the new meeting reports 0 bytes instead of a delta against old totals.
     */
    public void onJoinMeeintg() {
        mVideoSend = new NetworkData();
        mAudioSend = new NetworkData();
        mVideoRecvList = new ArrayList<NetworkData>();
        mAudioRecvList = new ArrayList<NetworkData>();
        mOtherDataSend = new NetworkData();
        mOtherDataRecv = new NetworkData();
    }

    /**
     * The lists are emptied and then the fields are nulled, so the callbacks, both stream getters
     * and the adapter need onJoinMeeintg to run again before they are used.
     */
    public void onLeaveMeeting() {
        mVideoSend = null;
        mAudioSend = null;
        mVideoRecvList.clear();
        mVideoRecvList = null;
        mAudioRecvList.clear();
        mAudioRecvList = null;
        mOtherDataSend = null;
        mOtherDataRecv = null;
    }

    @Override
    public void onVideoSendStats(MtgEngineVideoSendStats stats) {
        // The delta is taken against the previous snapshot: previous bytesSent 5000 and new 8000
        // give currentByte 3000. With no previous snapshot the result is 0, so the first sample
        // adds nothing to the upstream figure.
        MtgEngineVideoSendStats mediaStats
                = (MtgEngineVideoSendStats) mVideoSend.mediaStats;
        mVideoSend.currentByte = mediaStats == null ? 0 : stats.bytesSent - mediaStats.bytesSent;
        // A running total lower than the last one, as after the snapshot restarts, would give a
        // negative delta; it is clamped to 0 instead.
        mVideoSend.currentByte = mVideoSend.currentByte >= 0 ? mVideoSend.currentByte : 0;
        mVideoSend.mediaStats = stats;
    }

    @Override
    public void onVideoRecvStats(MtgEngineVideoRecvStats stats) {
        // Only streams already registered by onModifySubscribeVideo are updated; stats for any
        // other uid and sourceID pair are dropped.
        NetworkData networkData = _getElement(stats.uid, stats.sourceID, mVideoRecvList);
        if (networkData != null) {
            MtgEngineVideoRecvStats mediaStats
                    = (MtgEngineVideoRecvStats) networkData.mediaStats;
            networkData.currentByte = mediaStats == null ? 0 : stats.bytesReceived - mediaStats.bytesReceived;
            networkData.currentByte = networkData.currentByte >= 0 ? networkData.currentByte : 0;
            networkData.mediaStats = stats;
        }
    }

    @Override
    public void onAudioSendStats(MtgEngineAudioSendStats stats) {
        MtgEngineAudioSendStats mediaStats
                = (MtgEngineAudioSendStats) mAudioSend.mediaStats;
        mAudioSend.currentByte = mediaStats == null ? 0 : stats.bytesSent - mediaStats.bytesSent;
        mAudioSend.currentByte = mAudioSend.currentByte >= 0 ? mAudioSend.currentByte : 0;
        mAudioSend.mediaStats = stats;
    }

    @Override
    public void onAudioRecvStats(MtgEngineAudioRecvStats stats) {
        // A null sourceId makes _getElement match on uid alone, so each user has at most one audio
        // entry.
        NetworkData networkData = _getElement(stats.uid,
                null, mAudioRecvList);
        if( networkData != null ) {
            MtgEngineAudioRecvStats mediaStats
                    = (MtgEngineAudioRecvStats) networkData.mediaStats;
            networkData.currentByte = mediaStats == null ? 0
                    : stats.bytesReceived - mediaStats.bytesReceived;
            networkData.currentByte = networkData.currentByte >= 0 ? networkData.currentByte : 0;
            networkData.mediaStats = stats;
        }
    }

    @Override
    public void onVideoSendBweStats(MtgEngineVideoSendBweStats mtgEngineVideoSendBweStats) {
        // Stored as is with no delta, because it feeds only the adapter and not the traffic
        // totals.
        mVideoSendBewStats = mtgEngineVideoSendBweStats;
    }

    @Override
    public void onOtherDataSendStats(MtgEngineOtherDataSendStats stats) {
        MtgEngineOtherDataSendStats mediaStats
                = (MtgEngineOtherDataSendStats) mOtherDataSend.mediaStats;
        // As on the audio and video paths, a drop in the running total is clamped to 0.
        mOtherDataSend.currentByte = mediaStats == null ? 0 : stats.bytesSent - mediaStats.bytesSent;
        mOtherDataSend.currentByte = mOtherDataSend.currentByte >= 0 ? mOtherDataSend.currentByte : 0;
        mOtherDataSend.mediaStats = stats;
    }

    @Override
    public void onOtherDataRecvStats(MtgEngineOtherDataRecvStats stats) {
        MtgEngineOtherDataRecvStats mediaStats
                = (MtgEngineOtherDataRecvStats) mOtherDataRecv.mediaStats;
        // Same delta and clamp rule as the send path, applied to received bytes.
        mOtherDataRecv.currentByte = mediaStats == null ? 0 : stats.bytesReceived - mediaStats.bytesReceived;
        mOtherDataRecv.currentByte = mOtherDataRecv.currentByte >= 0 ? mOtherDataRecv.currentByte : 0;
        mOtherDataRecv.mediaStats = stats;
    }

    @Override
    public void onSystemStats(MtgEngineSystemStats mtgEngineSystemStats) {
        // Replaced on every callback; only the latest values are shown.
        mSystemStats = mtgEngineSystemStats;
    }

    public void onLocalAudioStatus(int audioStatus) {
        // Any status other than broadcasting clears the delta and the snapshot, so sending resumes
        // at 0 instead of jumping by the bytes counted before the pause.
        if( audioStatus != MtgDeviceStatus.kDeviceStatusBroadCasted ) {
            mAudioSend.currentByte = 0;
            mAudioSend.mediaStats = null;
        }
    }

    public void onLocalVideoStatus(String sourceId, int videoStatus) {
        // sourceId is not checked, so any non-broadcasting video status resets the single local
        // video entry.
        if( videoStatus != MtgDeviceStatus.kDeviceStatusBroadCasted ) {
            mVideoSend.currentByte = 0;
            mVideoSend.mediaStats = null;
        }
    }

    public void onModifySubscribeVideo(boolean addOperation, MtgUIUser user,
                                       int uid, String sourceId ) {
        // The lookup uses the uid argument while a new entry stores user.getUid(), so the two must
        // agree for later stats and removals to find the entry.
        NetworkData networkData = _getElement(uid, sourceId, mVideoRecvList);
        if( addOperation == true ) {
            // A repeated add for a stream already in the list is ignored, which keeps one entry
            // per stream.
            if (networkData == null) {
                networkData = new NetworkData();
                networkData.uid = user.getUid();
                networkData.displayName = user.getDisplayName();
                networkData.sourceID = sourceId;
                networkData.SourceName = user.getVideoInfoBySourceId(sourceId).getSourceName();
                networkData.currentByte = 0;
                networkData.mediaStats = null;
                mVideoRecvList.add(networkData);
            }
        } else {
            if( networkData != null ) {
                // Removing the entry takes its bytes out of getDownStream and removes its row from
                // the adapter; removing a stream that is not listed does nothing.
                mVideoRecvList.remove(networkData);
            }
        }
    }

    public void onModifySubscribeAudio(boolean addOperation, MtgUIUser user,
                                       int uid ) {
        // Audio entries carry a null sourceID, which matches the null sourceId passed by
        // onAudioRecvStats.
        NetworkData networkData = _getElement(uid, null, mAudioRecvList);
        if( addOperation == true ) {
            if ( networkData == null ) {
                networkData = new NetworkData();
                networkData.uid = user.getUid();
                networkData.displayName = user.getDisplayName();
                networkData.sourceID = null;
                networkData.currentByte = 0;
                networkData.mediaStats = null;
                mAudioRecvList.add(networkData);
            }
        } else {
            if( networkData != null ) {
                mAudioRecvList.remove(networkData);
            }
        }
    }

    /**
     * Adds the latest byte deltas of the three send entries; the figure covers only the interval
     * between the last two snapshots of each entry.
     */
    public SpannableString getUpStream() {
        String headString = "上行 ";
        double number = 0;
        number += mAudioSend.currentByte;
        number += mVideoSend.currentByte;
        number += mOtherDataSend.currentByte;

        // Bytes times 8 over 1024 gives kilobits: 150000 bytes become 1171.875.
        number = number * 8 / 1024;

        // Values of 1024 and above switch to mb/s: 1171.875 becomes about 1.144, formatted as
        // "0001.14mb/s" after the header.
        if( number < 1024 ) {
            return getSpannableNumber("kb/s", headString, number);
        } else {
            number = number / 1024;
            return getSpannableNumber("mb/s", headString, number);
        }
    }

    public SpannableString getDownStream() {
        String headString = "下行 ";
        double number = 0;
        number += mOtherDataRecv.currentByte;

        // Every subscribed audio and video stream adds its own delta; empty lists add nothing,
        // leaving only the other-data bytes.
        for( NetworkData data : mAudioRecvList ) {
            number += data.currentByte;
        }
        for( NetworkData data : mVideoRecvList ) {
            number += data.currentByte;
        }
        number = number * 8 / 1024;

        if( number < 1024 ) {
            return getSpannableNumber("kb/s", headString, number);
        } else {
            number = number / 1024;
            return getSpannableNumber("mb/s", headString, number);
        }
    }

    //获取数据列表中属于指定uid的那个元素
    private NetworkData _getElement(int uid, String sourceId,
                                    List<NetworkData> list) {
        // The first entry whose uid matches, and whose sourceID equals sourceId when one is given,
        // is returned; null means no match.
        for (NetworkData data : list) {
            if (uid == data.uid &&
                    (sourceId == null || sourceId.equals(data.sourceID))) {
                return data;
            }
        }

        return null;
    }

    private SpannableString getSpannableNumber(String speed, String headString, double number) {
        // speed is joined into the format string itself, so the result is the padded number
        // followed directly by the unit.
        String numberString = String.format(
                "%s" + speed, new DecimalFormat(NET_FORMAT_PATTERN).format(number));

        SpannableString spannableString = new SpannableString(headString +numberString);
        // A fully transparent color over the leading padding zeros keeps their width, so the label
        // does not shift as the value changes, but they cannot be seen. For "0012.34" the span
        // covers the first two characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00000000")),
                headString.length(), headString.length()
                        + _formatNumberIndex(numberString), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Counts the leading zeros to hide. For "0012.34" the first non-zero digit is at 2, so 2 is
     * returned. For "0000.50" the loop reaches '.' at 4 and returns 3, which leaves the "0" before
     * the point visible. Every string from NET_FORMAT_PATTERN has a '.', so the loop always stops
     * at or before it.
     */
    private int _formatNumberIndex(String number) {
        int index = 0;
        for (int i = 0; i < number.length(); i++) {
            char curChar = number.charAt(i);
            if (curChar == '0') {
                continue;
            } else if (curChar == '.') {
                index = i - 1;
                break;
            } else {
                index = i;
                break;
            }
        }

        return index;
    }

    private String _formatNumber(double number) {
        mStringBuilderNetData.delete(0, mStringBuilderNetData.length());
        mStringBuilderNetData.append(new DecimalFormat("0.00").format(number));

        for (int i = mStringBuilderNetData.length() - 1; i >= 0; i--) {
            char curChar = mStringBuilderNetData.charAt(i);
            if (curChar == '0') {
                mStringBuilderNetData.deleteCharAt(i);
            } else if (curChar == '.') {
                mStringBuilderNetData.deleteCharAt(i);
                break;
            } else {
                break;
            }
        }
        return mStringBuilderNetData.toString();
    }

    //网络流量数据
    public class NetworkData {
        /**
         * uid and sourceID identify the stream for _getElement; the name fields are shown only in
         * adapter rows.
         */
        public int uid;
        public String displayName;
        public String  sourceID;
        public String SourceName;
        /**
         * Bytes between the last two snapshots, never negative after the callbacks' clamp, and 0
         * until a second snapshot arrives.
         */
        public long currentByte;
        /**
         * Last engine snapshot, whose type depends on which field or list holds the entry;
         * callbacks and the adapter cast it back to that type.
         */
        public Object mediaStats;
    }

    /**
     * Shows the observer's current state as text rows, reading the outer fields directly on each
     * getView call. getItem and getItemId return placeholders.
     */
    public class NetWorkDataAdapter extends BaseAdapter {
        private Context mContext;
        StringBuilder mStringBuilder = new StringBuilder();
        public NetWorkDataAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Six fixed rows come first, then one row per video receive entry and one per audio
            // receive entry: with 2 video and 1 audio streams there are 9 rows.
            return mVideoRecvList.size() + mAudioRecvList.size() + 6;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if(textView == null) {
                textView = new TextView(mContext);
                // Padding is set only when a view is created; recycled views keep the padding they
                // already have.
                textView.setPadding((int) mContext.getResources().getDimension(R.dimen.dp_10), (int)mContext.getResources().getDimension(R.dimen.dp_20),0, (int)mContext.getResources().getDimension(R.dimen.dp_20));
            }
            mStringBuilder.delete(0, mStringBuilder.length());
            // Each row starts with its position and a comma; a row whose snapshot is still null
            // shows only that prefix.
            mStringBuilder.append(position).append(",");

            // Rows 0 to 5 are, in order, system, bandwidth estimate, other data sent, other data
            // received, local video send and local audio send.
            if( position == 0 ) {
                if (mSystemStats != null) {
                    mStringBuilder.append("[System]").append("\n")
                            .append("totalCpuUsage").append("=").append(mSystemStats.totalCpuUsage).append("\n")
                            .append("idleCpuUsage").append("=").append(mSystemStats.idleCpuUsage).append("\n")
                            .append("totalPhys").append("=").append(mSystemStats.totalPhys).append("\n")
                            .append("workingSetSize").append("=").append(mSystemStats.workingSetSize).append("\n")
                            .append("memoryLoad").append("=").append(mSystemStats.memoryLoad).append("\n");
                }
            } else if( position == 1 ) {
                if ( mVideoSendBewStats != null ) {
                    mStringBuilder.append("[VideoSendBwe]").append("\n")
                            .append("uid").append("=").append(mVideoSendBewStats.uid).append("\n")
                            .append("availableSendBandwidth").append("=").append(mVideoSendBewStats.availableSendBandwidth).append("\n")
                            .append("targetEncBitrate").append("=").append(mVideoSendBewStats.targetEncBitrate).append("\n")
                            .append("actualEncBitrate").append("=").append(mVideoSendBewStats.actualEncBitrate).append("\n")
                            .append("transmitBitrate").append("=").append(mVideoSendBewStats.transmitBitrate).append("\n")
                            .append("retransmitBitrate").append("=").append(mVideoSendBewStats.retransmitBitrate).append("\n")
                            .append("bucketDelay").append("=").append(mVideoSendBewStats.bucketDelay).append("\n");
                }
            } else if( position == 2 ) {
                MtgEngineOtherDataSendStats mediaStats = (MtgEngineOtherDataSendStats) mOtherDataSend.mediaStats;
                if( mediaStats != null ) {
                    mStringBuilder.append("[OtherDataSend]").append("\n")
                            .append("bytesSent").append("=").append(mediaStats.bytesSent).append("\n")
                            .append("bytesLost").append("=").append(mediaStats.bytesLost).append("\n");
                }
            } else if( position == 3 ) {
                MtgEngineOtherDataRecvStats mediaStats = (MtgEngineOtherDataRecvStats) mOtherDataRecv.mediaStats;
                if( mediaStats != null ) {
                    mStringBuilder.append("[OtherDataRecv]").append("\n")
                            .append("bytesReceived").append("=").append(mediaStats.bytesReceived).append("\n")
                            .append("bytesLost").append("=").append(mediaStats.bytesLost).append("\n");
                }
            } else if( position == 4 ) {
                MtgEngineVideoSendStats mediaStats = (MtgEngineVideoSendStats) mVideoSend.mediaStats;
                if( mediaStats != null ) {
                    mStringBuilder.append("[VideoSend]").append("\n")
                            .append("displayName").append("=").append(mVideoSend.displayName).append("\n")
                            .append("SourceName").append("=").append(mVideoSend.SourceName).append("\n")
                            .append("uid").append("=").append(mVideoSend.uid).append("\n")
                            .append("sourceID").append("=").append(mVideoSend.sourceID).append("\n")
                            .append("bytesSent").append("=").append(mediaStats.bytesSent).append("\n")
                            .append("packetsSent").append("=").append(mediaStats.packetsSent).append("\n")
                            .append("packetsLost").append("=").append(mediaStats.packetsLost).append("\n")
                            .append("width").append("=").append(mediaStats.width).append("\n")
                            .append("height").append("=").append(mediaStats.height).append("\n")
                            .append("framerate").append("=").append(mediaStats.framerate).append("\n")
                            .append("plisReceived").append("=").append(mediaStats.plisReceived).append("\n");
                }
            } else if( position == 5) {
                MtgEngineAudioSendStats mediaStats = (MtgEngineAudioSendStats) mAudioSend.mediaStats;
                if( mediaStats != null ) {
                    mStringBuilder.append("[AudioSend]").append("\n")
                            .append("displayName").append("=").append(mAudioSend.displayName).append("\n")
                            .append("bytesSent").append("=").append(mediaStats.bytesSent).append("\n")
                            .append("uid").append("=").append(mAudioSend.uid).append("\n")
                            .append("packetsSent").append("=").append(mediaStats.packetsSent).append("\n")
                            .append("packetsLost").append("=").append(mediaStats.packetsLost).append("\n")
                            .append("inputLevel").append("=").append(mediaStats.inputLevel).append("\n");
                }
            } else if( position <= mVideoRecvList.size() + 5 ) {
                // Position 6 maps to index 0, so with 2 video streams positions 6 and 7 read
                // entries 0 and 1.
                NetworkData networkData = mVideoRecvList.get(position - 5 - 1);
                MtgEngineVideoRecvStats mediaStats = (MtgEngineVideoRecvStats) networkData.mediaStats;

                if( mediaStats != null ) {
                    mStringBuilder.append("[VideoRecv]").append("\n")
                            .append("displayName").append("=").append(networkData.displayName).append("\n")
                            .append("SourceName").append("=").append(networkData.SourceName).append("\n")
                            .append("uid").append("=").append(networkData.uid).append("\n")
                            .append("sourceID").append("=").append(networkData.sourceID).append("\n")
                            .append("bytesReceived").append("=").append(mediaStats.bytesReceived).append("\n")
                            .append("packetsReceived").append("=").append(mediaStats.packetsReceived).append("\n")
                            .append("packetsLost").append("=").append(mediaStats.packetsLost).append("\n")
                            .append("width").append("=").append(mediaStats.width).append("\n")
                            .append("height").append("=").append(mediaStats.height).append("\n")
                            .append("framerate").append("=").append(mediaStats.framerate).append("\n")
                            .append("plisSent").append("=").append(mediaStats.plisSent).append("\n");
                }
            } else {
                // Audio rows follow the video rows: with 2 video streams, position 8 gives 8 - 5 -
                // 2 - 1 = 0, the first audio entry.
                NetworkData networkData = mAudioRecvList.get(position - 5 - mVideoRecvList.size() - 1);
                MtgEngineAudioRecvStats mediaStats = (MtgEngineAudioRecvStats) networkData.mediaStats;

                if( mediaStats != null ) {
                    mStringBuilder.append("[AudioRecv]").append("\n")
                            .append("displayName").append("=").append(networkData.displayName).append("\n")
                            .append("uid").append("=").append(networkData.uid).append("\n")
                            .append("bytesReceived").append("=").append(mediaStats.bytesReceived).append("\n")
                            .append("packetsReceived").append("=").append(mediaStats.packetsReceived).append("\n")
                            .append("packetsLost").append("=").append(mediaStats.packetsLost).append("\n")
                            .append("outputLevel").append("=").append(mediaStats.outputLevel).append("\n")
                            .append("decodingNormal").append("=").append(mediaStats.decodingNormal).append("\n")
                            .append("decodingPLC").append("=").append(mediaStats.decodingPLC).append("\n")
                            .append("decodingPLCCNG").append("=").append(mediaStats.decodingPLCCNG).append("\n");

                }
            }

            // The same StringBuilder is cleared and refilled for every row.
            textView.setText(mStringBuilder);

            return textView;
        }
    }
}
