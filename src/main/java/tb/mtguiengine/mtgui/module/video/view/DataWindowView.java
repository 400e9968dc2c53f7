/*
 * Provides one tile for a video or data stream. The tile inflates a small-window layout and hosts
 * the render surface in an inner container, with a display name, an audio-closed icon, an
 * audio-only label and a background image drawn over it. The overlays shown depend on the window
 * mode (small or main), on the data type, and on the audio and video closed flags. setWindowMode
 * applies this visibility matrix, stores the mode and then calls refreshWindowZorder. That method
 * re-adds the nested SurfaceView and sets its media-overlay z-order to match the mode.
 * refreshAvStats updates the flags and overlays without changing the mode.
 */
package tb.mtguiengine.mtgui.module.video.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tb.mtgengine.mtg.macros.MtgDataType;
import tb.mtguiengine.mtgui.R;

public class DataWindowView extends FrameLayout{
    /**
     * setWindowMode only compares against WINDOW_MODE_MAIN, so every other value is handled as the
     * small window.
     */
    public static final int WINDOW_MODE_SMALL = 0;
    public static final int WINDOW_MODE_MAIN = 1;


    private View mContentView;
    private ImageView mivAudioClosed;
    private ImageView mivBackground;
    private TextView mtvDisplayName;
    private TextView mtvOnlyAudio;
    private FrameLayout mflDataContainer;

    /**
     * Starts at 0, which is WINDOW_MODE_SMALL, until setWindowMode is called.
     */
    private int mWindowMode;
    public int uid;
    public String sourceId;
    public int status = 1;
    public int renderMode;

    public String displayName;
    public String sourceName;
    public int dataType;

    /**
     * Both flags default to true, so a fresh tile counts as having audio and video closed until
     * refreshAvStats is called.
     */
    public boolean mIsVideoClosed = true;
    public boolean mIsAudioClosed = true;
    public boolean mIsSubscribe = false;

    public boolean mIsAddCanvas = false;

    public DataWindowView(@NonNull Context context) {
        super(context);
        _initView(context);
    }

    public void recycleRes(){

    }

    /**
     * The first SurfaceView under the data container is removed and re-added to its own parent.
     * Its media-overlay flag is then set: false in main mode, true in small mode, so small windows
     * are layered above the main video surface. If no SurfaceView is found, nothing changes.
     */
    public void refreshWindowZorder(){
        SurfaceView surfaceView = _findSurfaceView(mflDataContainer);
        if (surfaceView != null) {
            ViewGroup rootView = (ViewGroup) surfaceView.getParent();
            rootView.removeView(surfaceView);
            rootView.addView(surfaceView);

            if (mWindowMode == WINDOW_MODE_MAIN) {
                surfaceView.setZOrderMediaOverlay(false);
            } else {
                surfaceView.setZOrderMediaOverlay(true);
            }
        }
    }

    /**
     * Depth-first search in child order that returns the first SurfaceView found, or null. For
     * example, with children [FrameLayout holding a TextureView, SurfaceView], it searches the
     * FrameLayout, finds nothing and then returns the second child.
     */
    private SurfaceView _findSurfaceView(ViewGroup parentVw) {
        int childCount =parentVw.getChildCount();
        SurfaceView findedSurfaceView = null;
        if(childCount > 0){
            for(int i = 0;i < childCount ; i++){
                View childs = parentVw.getChildAt(i);
                if(childs instanceof SurfaceView){
                    findedSurfaceView = (SurfaceView)childs;
                    break;
                }else if (childs instanceof ViewGroup){
                    findedSurfaceView = _findSurfaceView((ViewGroup)childs);
                    if (findedSurfaceView != null) {
                        break;
                    }
                }
            }
        }

        return findedSurfaceView;
    }

    public void setTVDisplayName(String displayName) {
        mtvDisplayName.setText(displayName);
    }

    public FrameLayout getDataContainer() {
        return mflDataContainer;
    }

    public int getWindowMode() {
        return mWindowMode;
    }

    public void setWindowMode(int mode) {
        // Screen-share tiles ignore the audio and video flags. In small mode they reuse the
        // audio-only label to show the screen-share text over the background.
        if (dataType == MtgDataType.kMeetingDataTypeAS) {
            if (mode == WINDOW_MODE_MAIN) {
                mivAudioClosed.setVisibility(View.GONE);
                _hideOnlyAudio();
                mtvDisplayName.setVisibility(View.GONE);
                mivBackground.setVisibility(View.GONE);
                showVideoViewBorder(false);
            } else {
                mtvOnlyAudio.setText(getResources().getString(R.string.mtgui_ant_screen_share));
                mivAudioClosed.setVisibility(View.GONE);
                mtvOnlyAudio.setVisibility(View.VISIBLE);
                mtvDisplayName.setVisibility(View.VISIBLE);
                mivBackground.setVisibility(View.VISIBLE);
                showVideoViewBorder(true);
            }
        } else {
            // Main mode hides every overlay and the border, the same as the screen-share main
            // branch.
            if (mode == WINDOW_MODE_MAIN) {
                mivAudioClosed.setVisibility(View.GONE);
                _hideOnlyAudio();
                mtvDisplayName.setVisibility(View.GONE);
                mivBackground.setVisibility(View.GONE);
                showVideoViewBorder(false);
            } else {
                // Small-mode matrix: audio closed shows the icon, audio open with video closed
                // shows the audio-only label, and video closed shows the background. For example,
                // audio open with video closed shows the label over the background.
                if (mIsAudioClosed && mIsVideoClosed) {
                    mivAudioClosed.setVisibility(View.VISIBLE);
                    _hideOnlyAudio();
                    mivBackground.setVisibility(View.VISIBLE);
                } else if (mIsAudioClosed && !mIsVideoClosed) {
                    mivAudioClosed.setVisibility(View.VISIBLE);
                    _hideOnlyAudio();
                    mivBackground.setVisibility(View.GONE);
                } else if (!mIsAudioClosed && mIsVideoClosed) {
                    mivAudioClosed.setVisibility(View.GONE);
                    mtvOnlyAudio.setVisibility(View.VISIBLE);
                    mivBackground.setVisibility(View.VISIBLE);
                } else if (!mIsAudioClosed && !mIsVideoClosed) {
                    mivAudioClosed.setVisibility(View.GONE);
                    _hideOnlyAudio();
                    mivBackground.setVisibility(View.GONE);
                }
                mtvDisplayName.setVisibility(View.VISIBLE);
                showVideoViewBorder(true);
            }
        }
        // The mode is stored before refreshWindowZorder runs, because that method reads
        // mWindowMode to choose the z-order.
        mWindowMode = mode;
        refreshWindowZorder();
    }

    private void _initView(Context context) {
        // Inflated with attachToRoot false and then added with addView below, so the content
        // becomes this frame's only child.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_data_small_window, this, false);
        mivAudioClosed = mContentView.findViewById(R.id.iv_data_small_window_audio_close);
        mivBackground = mContentView.findViewById(R.id.iv_data_small_window_bg);
        mtvDisplayName = mContentView.findViewById(R.id.tv_data_small_window_display_name);
        mtvOnlyAudio = mContentView.findViewById(R.id.tv_data_small_window_only_audio);
        mflDataContainer = mContentView.findViewById(R.id.fl_data_small_data_container);

        addView(mContentView);

    }

    /**
     * INVISIBLE, rather than GONE, keeps the label's space in the layout while it is hidden.
     */
    private void _hideOnlyAudio() {
        mtvOnlyAudio.setVisibility(View.INVISIBLE);
    }

    /**
     * Gives the same overlay result as the small, non-screen-share case of setWindowMode, but it
     * checks neither the window mode nor the data type, so it applies the overlays as they are.
     */
    public void refreshAvStats(boolean isAudioClose, boolean isVideoClose) {
        mIsAudioClosed = isAudioClose;
        mIsVideoClosed = isVideoClose;
        if (isVideoClose) {
            mivBackground.setVisibility(VISIBLE);
            if (isAudioClose) {
                mIsAudioClosed = true;
                mivAudioClosed.setVisibility(VISIBLE);
                _hideOnlyAudio();
            } else {
                mIsAudioClosed = false;
                mivAudioClosed.setVisibility(View.GONE);
                mtvOnlyAudio.setVisibility(View.VISIBLE);
            }
        } else {
            mivBackground.setVisibility(View.GONE);
            if (isAudioClose) {
                mIsAudioClosed = true;
                _hideOnlyAudio();
                mivAudioClosed.setVisibility(View.VISIBLE);
            } else {
                mIsAudioClosed = false;
                _hideOnlyAudio();
                mivAudioClosed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The one-pixel padding leaves the white shape background visible around the content as a
     * border. Zero padding with a transparent colour removes it.
     */
    private void showVideoViewBorder(boolean show) {
        if (mflDataContainer != null) {
            if (show) {
                mflDataContainer.setPadding(1, 1, 1, 1);
                mflDataContainer.setBackground(getContext().getResources().getDrawable(R.drawable.mtgui_meeting_small_video_white_shape));
            } else {
                mflDataContainer.setPadding(0, 0, 0, 0);
                mflDataContainer.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * In main mode this returns false, so the tile does not consume touches and they go back to
     * its parent. In small mode the FrameLayout default applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (WINDOW_MODE_MAIN == mWindowMode) ? false : super.onTouchEvent(event);
    }

    /**
     * Sets the background directly without updating the flags, so the next setWindowMode or
     * refreshAvStats call overwrites it.
     */
    public void setBackgroundVisibility(int visibility) {
        mivBackground.setVisibility(visibility);
    }
}
