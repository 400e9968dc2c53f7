/*
 * Wraps a lazily created `SurfaceView` and turns its surface lifecycle plus explicit
 * `startPlay`/`stopPlay` calls into start, stop and update callbacks for a play listener. Playback
 * starts only once the view is both enabled by `startPlay` and has a created surface; whichever of
 * the two arrives second fires the start. A single `MtgRenderInfo` travels with every callback, so
 * the listener sees the uid, stream flag and mode that were set before it. Integer results signal
 * which precondition blocked a start or stop.
 */
package tb.sccengine.scc.core.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class SccVideoRenderView extends FrameLayout implements SurfaceHolder.Callback {
    private MtgRenderInfo mMtgRenderInfo;
    private SurfaceView msurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * True between `surfaceCreated` and `surfaceDestroyed` of the current holder.
     */
    private boolean mbCreated = false;
    private IVideoRenderSurfaceViewListener mVideoSurfaceViewListener = null;
    private IVideoRenderPlayListener mVideoPlayListener = null;
    /**
     * Set by `startPlay` and cleared by `stopPlay`, independently of the surface lifecycle.
     */
    private boolean mbIsEnabled = false;
    private boolean mbIsPlay = false;

    public SccVideoRenderView(Context context) {
        super(context);
        mMtgRenderInfo = new MtgRenderInfo();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mbCreated = true;
        mSurfaceHolder = surfaceHolder;
        // Starts playback if `startPlay` ran before the surface existed; the created-listener is
        // told only afterwards, and only when enabled.
        _startPlay();
        if (mbIsEnabled) {
            if (mVideoSurfaceViewListener != null)
                mVideoSurfaceViewListener.IVideoPlayerSurfaceViewListener_OnSurfaceViewCreated(mMtgRenderInfo);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        mSurfaceHolder = surfaceHolder;
        // Forwards size or format changes only while enabled, even if playback has not started.
        if (mbIsEnabled) {
            if (mVideoPlayListener != null)
                mVideoPlayListener.IVideoPlayListener_OnMediaUpdateRenderWindow(mSurfaceHolder.getSurface(), mMtgRenderInfo);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        // Stops while the surface is still valid, so the stop callback gets a usable `Surface`.
        // The created flag is cleared afterwards, and the destroyed-listener is told whether or
        // not the view is enabled.
        _stopPlay();
        mbCreated = false;
        if (mVideoSurfaceViewListener != null)
            mVideoSurfaceViewListener.IVideoPlayerSurfaceViewListener_OnSurfaceViewDestroyed(mMtgRenderInfo);
    }

    public boolean isSurfaceCreate() {
        return this.mbCreated;

    }

    public void setVideoPlayerSurfaceViewListener(final IVideoRenderSurfaceViewListener listener) {
        mVideoSurfaceViewListener = listener;
    }

    public void setVideoPlayListener(final IVideoRenderPlayListener listener) {
        mVideoPlayListener = listener;
    }

    /**
     * The first call on a fresh view creates the `SurfaceView`. Because no holder exists yet, it
     * returns 6, and the actual start happens later in `surfaceCreated`. A call while already
     * playing returns 2.
     */
    public int startPlay(boolean isAdaptContainer) {
        if (msurfaceView == null) {
            msurfaceView = new SurfaceView(getContext());
            msurfaceView.getHolder().addCallback(this);
            LayoutParams layoutParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            if (isAdaptContainer) {
                // Places this surface above other `SurfaceView`s in the window while keeping it
                // behind the window's own views.
                msurfaceView.setZOrderMediaOverlay(true);
            }
            addView(msurfaceView, layoutParams);
        }
        mbIsEnabled = true;
        return _startPlay();
    }

    public int stopPlay() {
        int result = _stopPlay();
        if (msurfaceView != null) {
            // `mbIsPlay` is already false here, so a `surfaceDestroyed` caused by removing the
            // view gets 3 from `_stopPlay` and sends no second stop.
            removeAllViews();
            msurfaceView = null;
        }
        mbIsEnabled = false;
        return result;
    }

    public long getRender() {
        return mMtgRenderInfo.render;
    }

    public int getUid() {
        return mMtgRenderInfo.uid;
    }

    public void setUid(int uid) {
        mMtgRenderInfo.uid = uid;
    }

    public void setMainStream(boolean isMainStream) {
        mMtgRenderInfo.mainStream = isMainStream;
    }

    public boolean getMainStream() {
        return mMtgRenderInfo.mainStream;
    }

    /**
     * While playing, the listener is told at once; otherwise the new mode is just stored and
     * carried by the next start callback.
     */
    public void setRenderMode(int mode) {
        mMtgRenderInfo.renderMode = mode;
        if (mbIsPlay && mbCreated) {
            if (mVideoPlayListener != null)
                mVideoPlayListener.IVideoPlayListener_OnMediaUpdateRenderWindow(mSurfaceHolder.getSurface(), mMtgRenderInfo);
        }
    }

    public int getRenderMode() {
        return mMtgRenderInfo.renderMode;
    }

    public void setInputRenderData(boolean enable) {
        mMtgRenderInfo.inputRenderData = enable;
    }

    public boolean isInputRenderData() {
        return mMtgRenderInfo.inputRenderData;
    }

    public boolean isPlay() {
        return mbIsPlay;
    }

    // returns 0 on success, otherwise a code telling which precondition failed
    private int _startPlay() {
        // The checks run in a fixed order, so the code reports the first unmet condition: no
        // surface 6, not enabled 7, not created 5, already playing 2.
        if (mSurfaceHolder == null || mSurfaceHolder.getSurface() == null) {
            return 6;
        }
        if (!mbIsEnabled) {
            return 7;
        }
        if (!mbCreated) {
            return 5;
        }
        if (mbIsPlay) {
            return 2;
        }
        if (mVideoPlayListener != null)
            mVideoPlayListener.IVideoPlayListener_OnMediaStartPlayVideo(mSurfaceHolder.getSurface(), mMtgRenderInfo);
        mbIsPlay = true;
        return 0;
    }

    /**
     * Returns 5 when no surface is created and 3 when not playing; on 0 the listener has received
     * the stop callback.
     */
    private int _stopPlay() {
        if (!mbCreated) {
            return 5;
        }
        if (!mbIsPlay) {
            return 3;
        }
        if (mVideoPlayListener != null)
            mVideoPlayListener.IVideoPlayListener_OnMediaStopPlayVideo(mSurfaceHolder.getSurface(), mMtgRenderInfo);
        mbIsPlay = false;
        return 0;
    }

    /**
     * An inner class with one instance per view, passed by reference to every listener callback.
     */
    public class MtgRenderInfo {
        public long render;
        public int uid;
        public int channelID;
        public boolean mainStream;
        public int renderMode;
        public boolean inputRenderData;

        public MtgRenderInfo() {
            render = 0;
            uid = 0;
            channelID = 0;
            mainStream = false;
            // Render mode 1 by default; `setRenderMode` replaces it.
            renderMode = 1;
            inputRenderData = false;
        }
    }

    public interface IVideoRenderSurfaceViewListener {
        void IVideoPlayerSurfaceViewListener_OnSurfaceViewCreated(MtgRenderInfo mtgRenderInfo);

        void IVideoPlayerSurfaceViewListener_OnSurfaceViewDestroyed(MtgRenderInfo mtgRenderInfo);
    }

    public interface IVideoRenderPlayListener {
        void IVideoPlayListener_OnMediaStartPlayVideo(Surface surface, MtgRenderInfo mtgRenderInfo);

        void IVideoPlayListener_OnMediaStopPlayVideo(Surface surface, MtgRenderInfo mtgRenderInfo);

        void IVideoPlayListener_OnMediaUpdateRenderWindow(Surface surface, MtgRenderInfo mtgRenderInfo);
    }
}
