/*
 * Manages a meeting's video layout: one main window in a FrameLayout and a scrolling strip of
 * square small windows in a RecyclerView. Every window is a DataWindowView, and windows move
 * between the two areas by being re-parented. createView must run first; it builds the views,
 * sizes the strip and picks the layout for the current orientation. Adding, removing and swapping
 * windows keeps mListDataWindowView, the adapter and the slide-out handle in step, and tells a
 * listener when three or more windows are shown expanded. Subscriptions are routed through
 * _modifySubscribeVideo from binding, scrolling, detaching, collapsing and main-view swaps, and
 * getJsonLayout serialises the visible arrangement with Gson.
 */
package tb.mtguiengine.mtgui.module.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.macros.MtgDataType;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.model.MtgRecordLayout;
import tb.mtguiengine.mtgui.model.MtgSrvRecordItem;
import tb.mtguiengine.mtgui.module.video.IMtgVideoModuleKit;
import tb.mtguiengine.mtgui.module.video.MtgVideoModuleKImpl;
import tb.mtguiengine.mtgui.module.video.view.audiopowerview.WaveBallProgress;

/**
 * Acts as the click listener for both the main container and the handle; onClick tells them apart
 * by view id.
 */
public class DataDisplayView implements View.OnClickListener {

    /**
     * Window modes passed to DataWindowView.setWindowMode; refreshAvStats, setDisplayName and
     * setMultiDisplayName branch on them to decide whether the shared main-view labels are touched
     * too.
     */
    public static final int WINDOW_MODE_SMALL = 0;
    public static final int WINDOW_MODE_MAIN = 1;
    /**
     * Layout orientations kept in mCurScreenOrientation. VERTICAL lays the strip as a horizontal
     * row along the bottom, and HORIZONTAL lays it as a reversed vertical column on the right, see
     * _initSmallWindowLayout.
     */
    public static final int ORIENTATION_HORIZONTAL = 20;
    public static final int ORIENTATION_VERTICAL   = 21;

    /**
     * Duration in milliseconds of the handle's slide animation; setSmallWindowVisible passes 0
     * instead so the change is immediate.
     */
    public static final int VIDEO_VIEW_IN_OUT_TIME = 300;

    private ImageView               mivHandleView;
    private FrameLayout             mflMainContainer;
    private ImageView               mivMainAudioStatus;
    private ImageView               mivMainAudioIcon;
    private TextView                mtvMainDisplayName;
    private TextView                mtvMainOnlyAudio;
    private WaveBallProgress        mwbpAudioPower;
    private RecyclerView            mrvSmallData;
    private RelativeLayout          mRlTitleBar;

    private Context                 mContext                   = null;
    private MultiVideoAdapter       mAdapter;
    /**
     * Backing list of the adapter, in display order; each change is followed by the matching
     * notify call so adapter positions stay valid. changeMainDataView takes a window out of this
     * list before placing it in the main container.
     */
    private List<DataWindowView>    mListDataWindowView        = new ArrayList<>();
    /**
     * Only the two ORIENTATION_ constants are expected; any other value falls into the HORIZONTAL
     * handling of the else branches.
     */
    private int                     mCurScreenOrientation      = ORIENTATION_VERTICAL;
    private LinearLayoutManager     mLayoutManager;
    /**
     * Refreshed in createView and changeOrientation; used as the collapsed off-screen offset and
     * as divisors for the ratios in getJsonLayout.
     */
    private int                     mScreenWidth               = 0;
    private int                     mScreenHeight              = 0;
    private int                     mSmallDataWindowParam      = 0;//视窗的width和height(width==height)
    /**
     * Holds only the most recent slide animation; the handle stays disabled until that animation
     * reaches its end value, so a handle click cannot start a second slide mid-way.
     */
    private ValueAnimator           mValueAnimator;
    /**
     * True while the strip is collapsed off screen; small windows are then refused subscriptions
     * and the handle shows its "out" image.
     */
    private boolean                 mbIsHandleIn               = false;
    private int                     mSelfUid;
    /**
     * Direction of the last non-zero scroll delta, set in onScrolled; it decides which edge the
     * strip snaps to when scrolling stops.
     */
    private boolean                 mbIsScrollUp               = false;
    /**
     * Whether onMtgListViewFullShow(true) was the last value reported; it is flipped only on real
     * transitions so the listener is not told the same state twice in a row.
     */
    private boolean                 mbIsSmallWindowFullShow    = false;
    /**
     * Set only by setSmallWindowVisible(false), so showing again expands only a strip that this
     * method itself collapsed.
     */
    private boolean                 mbIsHidden                 = false;
    /**
     * Last state from onScrollStateChanged; binding subscribes only while it is IDLE, so items
     * flicked past during a scroll are not subscribed.
     */
    private int                     mRecyclerViewState         = RecyclerView.SCROLL_STATE_IDLE;


    /**
     * Receives clicks on the main container; it must be set before the first click because onClick
     * calls it without a null check.
     */
    public interface OnMainViewClickListener {
        void onMainViewClick(View view);
    }
    private OnMainViewClickListener mClickListener;

    /**
     * Receives the window of a tapped strip item; it must be set before the first tap, the item
     * click handler calls it directly.
     */
    public interface OnItemClickListener {
        void onItemClick(DataWindowView dataWindowView);
    }
    private OnItemClickListener mOnItemClickListener;

    public interface OnSubscribeVideoListener {
        void onModifySubscribeVideo(boolean bSubscribe, DataWindowView view, int profile);
    }
    private DataDisplayView.OnSubscribeVideoListener    mSubscribeVideoListener;
    public void setSubscribeListener(DataDisplayView.OnSubscribeVideoListener listener) {
        mSubscribeVideoListener = listener;
    }

    /**
     * changeMode values for changeMainDataView, deciding where the replaced main window goes:
     * INSERT puts it first in the strip, EXCHANGE puts it where the new main window was, and
     * DELETE or any other value leaves it out of both.
     */
    public static final int CHANGE_MODE_DELETE = 0;
    public static final int CHANGE_MODE_INSERT = 1;
    public static final int CHANGE_MODE_EXCHANGE = 2;

    /**
     * Told through onMtgListViewFullShow whenever the full-show state flips, together with the
     * current window side length; may be null, every call site checks.
     */
    private IMtgVideoModuleKit.IMtgUILayoutChangeListener mOnLayoutChangeListener;

    /**
     * Each item is an empty square FrameLayout; the DataWindowView for a position is moved into it
     * at bind time rather than created by the adapter.
     */
    class MultiVideoAdapter extends RecyclerView.Adapter<MultiVideoAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with the parent only for layout params and not attached, the RecyclerView
            // attaches the item itself.
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_small_window, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The same DataWindowView object may already sit in this holder after a
            // notifyItemChanged or notifyDataSetChanged, or sit in another item or the main
            // container.
            final DataWindowView newDataWindowView = mListDataWindowView.get(position);

            // A holder's container has at most one child, the window bound to it last.
            if(holder.flSmallContainer.getChildCount() > 0){
                DataWindowView oldDataWindowView = (DataWindowView) holder.flSmallContainer.getChildAt(0);
                // Same window already in place: only its subscription is re-evaluated, subscribing
                // unless its video is closed, and it is left attached.
                if (oldDataWindowView == newDataWindowView){
                    if(mRecyclerViewState == RecyclerView.SCROLL_STATE_IDLE){
                        if(newDataWindowView.mIsVideoClosed){
                            _modifySubscribeVideo(false, newDataWindowView, 0, false);
                        }else{
                            _modifySubscribeVideo(true, newDataWindowView, 1, false);
                        }
                    }
                    return;
                }else{
                    // A different window was recycled into this holder: its video is stopped
                    // before the container is emptied.
                    _modifySubscribeVideo(false, oldDataWindowView, 0, false);
                    holder.flSmallContainer.removeAllViews();
                }
            }

            //先将视窗从原父容器中移除，再添加到当前item中
            FrameLayout parent = (FrameLayout) newDataWindowView.getParent();
            // A View can have only one parent, and addView throws if the window is still inside
            // another item or the main container.
            if(parent != null){
                parent.removeView(newDataWindowView);
            }
            // The window fills the square container whose size MyViewHolder fixed.
            holder.flSmallContainer.addView(newDataWindowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // While scrolling, subscription is deferred; onScrollStateChanged subscribes the
            // visible range once scrolling stops.
            if(mRecyclerViewState == RecyclerView.SCROLL_STATE_IDLE){
                if(newDataWindowView.mIsVideoClosed){
                    _modifySubscribeVideo(false, newDataWindowView, 0, false);
                }else{
                    _modifySubscribeVideo(true, newDataWindowView, 1, false);
                }
            }

            // The listener captures the window bound here, so a recycled holder reports whichever
            // window it was bound to last.
            holder.flSmallContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(newDataWindowView);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mListDataWindowView.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            FrameLayout flSmallContainer;

            public MyViewHolder(View itemView) {
                super(itemView);

                // The square side is applied once per holder; mSmallDataWindowParam is set in
                // createView before the adapter exists, so all holders share one size.
                flSmallContainer = itemView.findViewById(R.id.fl_small_container);
                flSmallContainer.getLayoutParams().width = mSmallDataWindowParam;
                flSmallContainer.getLayoutParams().height = mSmallDataWindowParam;
            }
        }
    }

    /**
     * Builds a small-mode window from the info record and stores it back in info.dataWindowView;
     * it is not added to the strip here, callers pass it to addSmallWindowView.
     */
    public DataWindowView genetateSmallWindowView(MtgVideoModuleKImpl.MtgUIDataInfo info){
        DataWindowView dataWindowView = new DataWindowView(mContext);

        dataWindowView.uid = info.uid;
        dataWindowView.sourceId = info.sourceId;
        dataWindowView.dataType = info.dataType;
        dataWindowView.mIsVideoClosed = info.isVideoClosed;
        dataWindowView.mIsAudioClosed = info.isAudioClosed;
        dataWindowView.sourceName = info.sourceName;
        dataWindowView.displayName = info.userDisplayName;
        dataWindowView.setWindowMode(WINDOW_MODE_SMALL);
        info.dataWindowView = dataWindowView;

        return dataWindowView;
    }

    /**
     * 向数组中指定的位置插入dataWindowView，并且将滑动的位置定格在原来的索引处；若index < 0，向数组末尾添加
     */
    public DataWindowView addSmallWindowView(int index, DataWindowView dataWindowView){

        //记录插入前的可见索引
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
        // Both positions come from the layout manager and are -1 when no item is laid out yet.
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();

        // Example: with four windows, index -1 appends at position 4 and index is rewritten to 4,
        // so notifyItemInserted gets the real position.
        if (index >= 0){
            mListDataWindowView.add(index, dataWindowView);
        }else{
            mListDataWindowView.add(dataWindowView);
            index = mListDataWindowView.size() - 1;
        }

        // The handle's visibility and anchor depend on the count (hidden at 0, a different anchor
        // below 3 than at 3 or more), so it is rebuilt on each change.
        _initHandleLayout(mCurScreenOrientation);

        mAdapter.notifyItemInserted(index);

        //插入位置不在可见区之后时，滚动回插入前的第一个可见项
        if (index <= lastVisible) {
            // Example: items 2 to 4 visible and a window inserted at 1 pushes them to 3 to 5;
            // scrolling to 2 brings the old first position back. An insert after position 4 leaves
            // the scroll alone.
            mrvSmallData.scrollToPosition(firstVisible);
        }

        //小视窗展开且数量达到3个时，通知小视窗列表全部显示
        if(!mbIsSmallWindowFullShow && !mbIsHandleIn && mListDataWindowView.size() >= 3){
            // Not sent while collapsed; _expandedViewVertical and _expandedViewHorizontal report
            // it when the strip opens again.
            mbIsSmallWindowFullShow = true;
            if(mOnLayoutChangeListener != null){
                mOnLayoutChangeListener.onMtgListViewFullShow(mbIsSmallWindowFullShow, mSmallDataWindowParam);
            }
        }

        return dataWindowView;
    }

    public int removeSmallDataWindowView(DataWindowView dataWindowView){

        // Matches by identity, not equals; -1 is returned when the window is not in the strip, and
        // the handle and full-show checks still run.
        int removePosition = -1;
        for (int i = 0; i < mListDataWindowView.size(); i++) {

            if (dataWindowView == mListDataWindowView.get(i)){
                removePosition = i;
                // The list is changed before notifying so the adapter count already matches when
                // the removal is processed.
                mListDataWindowView.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }

        }

        _initHandleLayout(mCurScreenOrientation);
        //小视窗数量不足3个时，取消全部显示状态
        if(mbIsSmallWindowFullShow && mListDataWindowView.size() <= 2){
            // Example: going from three windows to two flips the state back and reports false with
            // the current side length.
            mbIsSmallWindowFullShow = false;
            if(mOnLayoutChangeListener != null){
                mOnLayoutChangeListener.onMtgListViewFullShow(mbIsSmallWindowFullShow, mSmallDataWindowParam);
            }
        }

        return removePosition;
    }

    /**
     * 将视窗移动到第一个uid不同的视窗之前
     */
    public void moveSmallWindowToFront(DataWindowView dataWindowView){

        //对dataWindow重新设置position
        for(int i = 0; i < mListDataWindowView.size(); i++){

            // Walks from the front: windows sharing the target's uid are passed over, and reaching
            // the target itself means it already stands before every other uid, so nothing moves.
            DataWindowView dataWindowViewItem = mListDataWindowView.get(i);
            if (dataWindowViewItem == dataWindowView){
                break;
            }

            if (dataWindowViewItem.uid == dataWindowView.uid){
                continue;
            }

            // Example: uids [5, 5, 7, 5*] with 5* the target; i = 2 is the first foreign uid, so
            // the target leaves index 3 and is reinserted at 2, giving [5, 5, 5*, 7]. Removal is
            // from a later index, so i is still valid afterwards.
            removeSmallDataWindowView(dataWindowView);
            addSmallWindowView(i, dataWindowView);
            break;
        }

    }

    /**
     * Drops the main window and every small window from tracking; no _modifySubscribeVideo call is
     * made directly here.
     */
    public void releaseSource(){
        mflMainContainer.removeAllViews();
        mListDataWindowView.clear();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 刷新RecyclerView指定item
     */
    public void refreshSmallDataWindowView(DataWindowView dataWindowView){

        // Windows not in the strip, such as the current main one, are ignored.
        int index = mListDataWindowView.indexOf(dataWindowView);
        if(index >= 0){
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * 获取第一个uid不等于指定uid的小视窗索引，没有则返回最后一个索引
     **/
    public int getFirstSmallDataIndexNotUser(int skipUid){
        // Example: uids [3, 3, 8] with skipUid 3 return 2; [3, 3] returns 1, the last index; an
        // empty list returns -1.
        for(int i = 0; i < mListDataWindowView.size(); i++){
            DataWindowView view = mListDataWindowView.get(i);
            if(view.uid != skipUid){
                return i;
            }
        }
        return mListDataWindowView.size() - 1;
    }

    /**
     * 获取第一个sourceId不为空的小视窗
     * */
    public DataWindowView getFirstBindSmallWndUidInfo(){
        // TextUtils.isEmpty treats null and "" alike, so windows with either sourceId are skipped;
        // null is returned when none qualifies.
        for (DataWindowView dataWindowView : mListDataWindowView){
            if(!TextUtils.isEmpty(dataWindowView.sourceId)){
                return dataWindowView;
            }
        }
        return null;
    }

    /**
     * 获取指定uid下第一个sourceId不为空的小视窗
     * */
    public DataWindowView getFirstBindSmallWndViewByUid(int uid){
        // Both the uid and a non-empty sourceId must match; windows in the main container are not
        // searched.
        for (DataWindowView dataWindowView : mListDataWindowView){
            if(uid == dataWindowView.uid && !TextUtils.isEmpty(dataWindowView.sourceId)){
                return dataWindowView;
            }
        }
        return null;
    }

    /**
     * Puts dataWindowView into the main container, or with null only clears it. The main view is
     * always child 0 of mflMainContainer, so the old one is removed before the new one is added.
     */
    public void changeMainDataView(DataWindowView dataWindowView, int changeMode){

        //移除主视窗
        if(dataWindowView == null){
            // Clearing: the old main window is dropped without returning to the strip, and the
            // overlay is reset to show only the audio icon.
            int nChildCount = mflMainContainer.getChildCount();
            if(nChildCount > 0){
                DataWindowView oldMainDataWindow = (DataWindowView) mflMainContainer.getChildAt(0);
                mflMainContainer.removeView(oldMainDataWindow);
                _modifySubscribeVideo(false, oldMainDataWindow, 0, false);


                mivMainAudioIcon.setVisibility(View.VISIBLE);
                mwbpAudioPower.setVisibility(View.GONE);
                mivMainAudioStatus.setVisibility(View.GONE);
                mtvMainOnlyAudio.setVisibility(View.GONE);
                mtvMainDisplayName.setVisibility(View.GONE);
            }
        }else{
            int nChildCount = mflMainContainer.getChildCount();
            // No current main: the new window leaves its parent and the strip, and nothing is put
            // back.
            if(nChildCount == 0){
                ViewGroup parent = (ViewGroup) dataWindowView.getParent();
                if(parent != null)
                parent.removeView(dataWindowView);

                // Also rebuilds the handle and may clear the full-show state, since the strip
                // shrinks by one.
                removeSmallDataWindowView(dataWindowView);
            }else{
                DataWindowView oldMainDataWindow = (DataWindowView) mflMainContainer.getChildAt(0);
                // Promoting the window already shown is a no-op, with no unsubscribe or
                // resubscribe.
                if(oldMainDataWindow == dataWindowView){
                    return;//同一个不用交换
                }
                // The old main window is unsubscribed before its replacement is subscribed.
                mflMainContainer.removeView(oldMainDataWindow);
                _modifySubscribeVideo(false, oldMainDataWindow, 0, false);

                ViewGroup parent = (ViewGroup) dataWindowView.getParent();
                if(parent != null)
                parent.removeView(dataWindowView);

                // index is where the new main window sat in the strip, or -1 when it was not
                // there.
                int index = removeSmallDataWindowView(dataWindowView);
                // INSERT example: strip [B, C], C promoted, old main A; C is removed, then A goes
                // to position 0, giving [A, B].
                if(changeMode == CHANGE_MODE_INSERT){
                    //原主视窗插入到小视窗列表首位
                    oldMainDataWindow.setWindowMode(WINDOW_MODE_SMALL);
                    addSmallWindowView(0, oldMainDataWindow);
                }else if (changeMode == CHANGE_MODE_EXCHANGE){
                    // EXCHANGE example: strip [B, C] with C promoted gives [B, A]; if C was not in
                    // the strip, index -1 makes addSmallWindowView append A.
                    oldMainDataWindow.setWindowMode(WINDOW_MODE_SMALL);
                    addSmallWindowView(index, oldMainDataWindow);
                }
            }

            //设置语音或是信息的显示控件
            if(dataWindowView.dataType == MtgDataType.kMeetingDataTypeAS){
                // Windows of type kMeetingDataTypeAS hide the name, audio status and power ball;
                // other types show them, and refreshAvStats below refines the audio parts.
                mivMainAudioStatus.setVisibility(View.GONE);
                mtvMainDisplayName.setVisibility(View.GONE);
                mwbpAudioPower.setVisibility(View.GONE);
            }else{
                mivMainAudioStatus.setVisibility(View.VISIBLE);

                mtvMainDisplayName.setVisibility(View.VISIBLE);
                mwbpAudioPower.setVisibility(View.VISIBLE);
            }

            // Added first so the window is the main container's only child, which the other
            // methods read as getChildAt(0).
            mflMainContainer.addView(dataWindowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Mode is switched to MAIN before refreshAvStats, which updates the shared main
            // overlay only for windows already in MAIN mode.
            dataWindowView.setWindowMode(WINDOW_MODE_MAIN);

            // bLarge true lets this subscribe through even when the strip is collapsed or the
            // window is already subscribed from the strip, so the main view always requests
            // profile 3.
            _modifySubscribeVideo(true, dataWindowView, 3, true);

            // Re-applies the window's stored closed flags to the shared overlay.
            refreshAvStats(dataWindowView, dataWindowView.mIsVideoClosed, dataWindowView.mIsAudioClosed);
        }
    }

    @Override
    public void onClick(View view) {

        // The main container is clicked only when no child consumes the touch first.
        if(view.getId() == R.id.fl_main_display){
            mClickListener.onMainViewClick(view);
        }else if(view.getId() == R.id.iv_handle){
            // The handle toggles: collapse when expanded, expand when collapsed, on the X axis in
            // portrait and the Y axis in landscape.
            if(mCurScreenOrientation == ORIENTATION_VERTICAL){
                if(!mbIsHandleIn){
                    _collapsedViewVertical(VIDEO_VIEW_IN_OUT_TIME);
                }else{
                    _expandedViewVertical(VIDEO_VIEW_IN_OUT_TIME);
                }
            }else{
                if(!mbIsHandleIn){
                    _collapsedViewHorizontal(VIDEO_VIEW_IN_OUT_TIME);
                }else{
                    _expandedViewHorizontal(VIDEO_VIEW_IN_OUT_TIME);
                }
            }

        }

    }

    /**
     * Slides the right-hand column and the handle from maxTranslation back to 0 on the Y axis,
     * re-anchors the handle and marks the strip expanded.
     */
    private void _expandedViewHorizontal(int time){

        // Disabled until the animation reports 0, so handle clicks are ignored mid-slide.
        mivHandleView.setEnabled(false);

        // Example: side 360 with five windows gives 3 * 360 = 1080, the travel of at most three
        // visible windows.
        final int maxTranslation = _calculateRV(mListDataWindowView.size());
        mValueAnimator = ValueAnimator.ofInt(maxTranslation, 0);
        mValueAnimator.setDuration(time);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                int progress = (int) animator.getAnimatedValue();
                mrvSmallData.setTranslationY(progress);
                mivHandleView.setTranslationY(progress);

                if(progress == 0){
                    mivHandleView.setEnabled(true);
                }
            }
        });
        mValueAnimator.start();

        // Rebinding happens on the next layout pass, after mbIsHandleIn is cleared below, so the
        // bound windows can be subscribed again; scrolling to 0 shows the first windows.
        mAdapter.notifyDataSetChanged();
        mLayoutManager.scrollToPosition(0);
        //修改句柄的图片
        mivHandleView.setImageResource(R.drawable.mtgui_data_handle_in_vertical);
        //修改句柄位置
        RelativeLayout.LayoutParams rvLayoutParams = new RelativeLayout.LayoutParams(mSmallDataWindowParam, (int)mContext.getResources().getDimension(R.dimen.dp_20));
        // Below three windows the handle sits above the column; with three or more it aligns with
        // the column's top edge.
        if(mListDataWindowView.size() < 3){
            rvLayoutParams.addRule(RelativeLayout.ABOVE, R.id.rv_small_data);
        }else{
            rvLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rv_small_data);
        }
        rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rvLayoutParams.setMargins(0, 0, (int)mContext.getResources().getDimension(R.dimen.dp_10), 0);

        mivHandleView.setLayoutParams(rvLayoutParams);

        // Cleared only after the new handle layout is set, matching the expanded anchor chosen
        // above.
        mbIsHandleIn = false;

        //小视窗展开且数量达到3个时，通知小视窗列表全部显示
        if(!mbIsSmallWindowFullShow && mListDataWindowView.size() >= 3){
            // Reported at expand time because addSmallWindowView skips the report while collapsed.
            mbIsSmallWindowFullShow = true;
            if(mOnLayoutChangeListener != null){
                mOnLayoutChangeListener.onMtgListViewFullShow(mbIsSmallWindowFullShow, mSmallDataWindowParam);
            }
        }
    }

    /**
     * Slides the column and handle down by maxTranslation on Y; the follow-up work runs inside the
     * update callback once the end value is reached.
     */
    private void _collapsedViewHorizontal(int time){

        mivHandleView.setEnabled(false);

        final int maxTranslation = _calculateRV(mListDataWindowView.size());
        mValueAnimator = ValueAnimator.ofInt(0, maxTranslation);
        mValueAnimator.setDuration(time);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int) animator.getAnimatedValue();
                mrvSmallData.setTranslationY(progress);
                mivHandleView.setTranslationY(progress);

                // Final frame: the animated value equals the end value passed to ofInt.
                if(progress == maxTranslation){
                    //顺便将句柄当前位置进行调整
                    mrvSmallData.setTranslationY(mScreenHeight);
                    // The column is pushed a full screen height down, and the handle's translation
                    // is reset because its new layout params pin it to the bottom-right corner.
                    mivHandleView.setTranslationY(0);
                    //修改句柄的图片
                    mivHandleView.setImageResource(R.drawable.mtgui_data_handle_out_vertical);
                    //修改句柄位置
                    RelativeLayout.LayoutParams rvLayoutParams = new RelativeLayout.LayoutParams(mSmallDataWindowParam, (int)mContext.getResources().getDimension(R.dimen.dp_20));
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rvLayoutParams.setMargins(0, 0, (int)mContext.getResources().getDimension(R.dimen.dp_10), 0);
                    mivHandleView.setLayoutParams(rvLayoutParams);

                    // Set before _unsubscribeAll so any subscribe triggered later for a small
                    // window is refused by _modifySubscribeVideo.
                    mbIsHandleIn = true;
                    _unsubscribeAll();
                    mivHandleView.setEnabled(true);

                    //小视窗收起后，取消全部显示状态
                    if(mbIsSmallWindowFullShow){
                        mbIsSmallWindowFullShow = false;
                        if(mOnLayoutChangeListener != null){
                            mOnLayoutChangeListener.onMtgListViewFullShow(mbIsSmallWindowFullShow, mSmallDataWindowParam);
                        }
                    }
                }
            }
        });
        mValueAnimator.start();
    }

    /**
     * Portrait counterpart of the horizontal expand: slides the bottom row and the handle from
     * -maxTranslation back to 0 on the X axis.
     */
    private void _expandedViewVertical(int time){

        mivHandleView.setEnabled(false);

        final int maxTranslation = _calculateRV(mListDataWindowView.size());
        mValueAnimator = ValueAnimator.ofInt(-maxTranslation, 0);
        mValueAnimator.setDuration(time);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                int progress = (int) animator.getAnimatedValue();
                mrvSmallData.setTranslationX(progress);
                mivHandleView.setTranslationX(progress);

                if(progress == 0){
                    mivHandleView.setEnabled(true);
                }
            }
        });
        mValueAnimator.start();

        //修改句柄的图片
        mivHandleView.setImageResource(R.drawable.mtgui_data_handle_in);
        //修改句柄位置
        RelativeLayout.LayoutParams rvLayoutParams = new RelativeLayout.LayoutParams((int)mContext.getResources().getDimension(R.dimen.dp_20), mSmallDataWindowParam);
        // Below three windows the handle sits right of the row; with three or more it aligns with
        // the row's right edge, both at the bottom.
        if(mListDataWindowView.size() < 3){
            rvLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rv_small_data);
            rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }else{
            rvLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rv_small_data);
            rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        rvLayoutParams.setMargins(0, 0, 0, (int)mContext.getResources().getDimension(R.dimen.dp_10));

        mivHandleView.setLayoutParams(rvLayoutParams);

        mbIsHandleIn = false;

        // Rebinding and scrolling to 0 let the first windows be bound and subscribed again now
        // that mbIsHandleIn is false.
        mAdapter.notifyDataSetChanged();
        mLayoutManager.scrollToPosition(0);

        //小视窗展开且数量达到3个时，通知小视窗列表全部显示
        if(!mbIsSmallWindowFullShow && mListDataWindowView.size() >= 3){
            mbIsSmallWindowFullShow = true;
            if(mOnLayoutChangeListener != null){
                mOnLayoutChangeListener.onMtgListViewFullShow(mbIsSmallWindowFullShow, mSmallDataWindowParam);
            }
        }
    }

    /**
     * Slides the row and handle left by maxTranslation; at the end the row is parked a full screen
     * width off the left edge and the handle, back at translation 0, is anchored to the bottom
     * with no horizontal rule.
     */
    private void _collapsedViewVertical(int time){

        mivHandleView.setEnabled(false);

        final int maxTranslation = _calculateRV(mListDataWindowView.size());
        mValueAnimator = ValueAnimator.ofInt(0, -maxTranslation);
        mValueAnimator.setDuration(time);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int) animator.getAnimatedValue();
                mrvSmallData.setTranslationX(progress);
                mivHandleView.setTranslationX(progress);


                // Final frame: the animated value equals the negative end value passed to ofInt.
                if(progress == -maxTranslation){
                    //顺便将句柄当前位置进行调整
                    mrvSmallData.setTranslationX(-mScreenWidth);
                    mivHandleView.setTranslationX(0);
                    //修改句柄的图片
                    mivHandleView.setImageResource(R.drawable.mtgui_data_handle_out);
                    //修改句柄位置
                    RelativeLayout.LayoutParams rvLayoutParams = new RelativeLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.dp_20), mSmallDataWindowParam);
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rvLayoutParams.setMargins(0, 0, 0, (int)mContext.getResources().getDimension(R.dimen.dp_10));
                    mivHandleView.setLayoutParams(rvLayoutParams);

                    // Set before _unsubscribeAll so later bind-time subscribes for small windows
                    // are refused.
                    mbIsHandleIn = true;
                    _unsubscribeAll();

                    mivHandleView.setEnabled(true);

                    //小视窗收起后，取消全部显示状态
                    if(mbIsSmallWindowFullShow){
                        mbIsSmallWindowFullShow = false;
                        if(mOnLayoutChangeListener != null){
                            mOnLayoutChangeListener.onMtgListViewFullShow(mbIsSmallWindowFullShow, mSmallDataWindowParam);
                        }
                    }
                }
            }
        });
        mValueAnimator.start();
    }

    /**
     * Detaches every subscribed small window from its item container and then unsubscribes it;
     * windows not subscribed stay where they are. An emptied container sends the next bind down
     * the add path of onBindViewHolder.
     */
    private void _unsubscribeAll() {

        for(DataWindowView view : mListDataWindowView){
            if(view.mIsSubscribe){
                ViewParent parent = view.getParent();
                if(parent != null) {
                    ((ViewGroup)parent).removeView(view);
                }
                _modifySubscribeVideo(false, view, 0, false);
                Log.d("render", "_unsubscribeAll: ");
            }
        }
    }

    /**
     * Hides or restores the strip instantly with duration 0. Hiding acts only on an expanded strip
     * and sets mbIsHidden; showing acts only when mbIsHidden is set, so a strip collapsed with the
     * handle stays collapsed.
     */
    public void setSmallWindowVisible(boolean bVisible) {
        if(bVisible){
            if(mbIsHidden){
                mbIsHidden = false;
                if(mCurScreenOrientation == ORIENTATION_VERTICAL) {
                    _expandedViewVertical(0);
                } else {
                    _expandedViewHorizontal(0);
                }
            }

        }else{
            if(!mbIsHandleIn){
                mbIsHidden = true;
                if(mCurScreenOrientation == ORIENTATION_VERTICAL) {
                    _collapsedViewVertical(0);
                } else {
                    _collapsedViewHorizontal(0);
                }
            }
        }
    }

    /**
     * Labels the window as displayName and sourceName joined by "_", so "user" and "cam" give
     * "user_cam", and mirrors the label to the main view when the window is in MAIN mode.
     */
    public void setMultiDisplayName(DataWindowView windowView, String sourceName){
        String displayName;
        displayName = windowView.displayName + "_" + sourceName;



        windowView.setTVDisplayName(displayName);
        if (windowView.getWindowMode() == WINDOW_MODE_MAIN)
            mtvMainDisplayName.setText(displayName);
    }

    /**
     * Every window gets its own label; only non-AS windows in MAIN mode also update the shared
     * main label.
     */
    public void setDisplayName(DataWindowView windowView){
        String displayName;
        if (windowView.dataType != MtgDataType.kMeetingDataTypeAS)
        {
            //主视窗同时设置main显示的名字
            displayName = windowView.displayName;
            if (windowView.getWindowMode() == WINDOW_MODE_SMALL)
            {
                windowView.setTVDisplayName(displayName);
            }
            else
            {
                windowView.setTVDisplayName(displayName);
                mtvMainDisplayName.setText(displayName);
            }
        }
        else
        {
            displayName = windowView.displayName;
            windowView.setTVDisplayName(displayName);
        }
    }

    /**
     * For AS windows only the main overlay is hidden, and the window's stored flags are untouched.
     * For other windows bVideo and bAudio act as closed flags: in MAIN mode they choose the
     * overlay and are stored in mIsVideoClosed and mIsAudioClosed, and in small mode the window
     * refreshes itself.
     */
    public void refreshAvStats(DataWindowView windowView, boolean bVideo, boolean bAudio){

        if (windowView.dataType == MtgDataType.kMeetingDataTypeAS)
        {
            if (windowView.getWindowMode() == WINDOW_MODE_MAIN) {
                //只有音频显示，默认不显示任何状态
                mivMainAudioIcon.setVisibility(View.GONE);
                mivMainAudioStatus.setVisibility(View.GONE);
                mtvMainOnlyAudio.setVisibility(View.GONE);
                mwbpAudioPower.setVisibility(View.GONE);
            }
        }
        else
        {

            if (windowView.getWindowMode() == WINDOW_MODE_MAIN) {
                //显示音频视频的各种子状态
                if (bVideo) {
                    // Example: video closed and audio open shows the audio icon, clears the status
                    // image and shows both the power ball and the audio-only text.
                    mivMainAudioIcon.setVisibility(View.VISIBLE);
                    if (bAudio) {
                        mivMainAudioStatus.setImageResource(R.drawable.mtgui_data_audio_close);

                        mwbpAudioPower.setVisibility(View.GONE);
                        mtvMainOnlyAudio.setVisibility(View.GONE);
                    } else {
                        mivMainAudioStatus.setImageDrawable(null);

                        mwbpAudioPower.setVisibility(View.VISIBLE);
                        mtvMainOnlyAudio.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Video open: the icon is hidden and the audio-only text never shows; the
                    // power ball shows only while audio is open.
                    mivMainAudioIcon.setVisibility(View.GONE);
                    if (bAudio) {
                        mivMainAudioStatus.setImageResource(R.drawable.mtgui_data_audio_close);

                        mwbpAudioPower.setVisibility(View.GONE);
                        mtvMainOnlyAudio.setVisibility(View.GONE);
                    } else {
                        //关闭静音，声音显示
                        mivMainAudioStatus.setImageDrawable(null);

                        mwbpAudioPower.setVisibility(View.VISIBLE);
                        mtvMainOnlyAudio.setVisibility(View.GONE);
                    }
                }

                // Stores the flags so that a later changeMainDataView can reapply them through
                // refreshAvStats.
                if (windowView != null) {
                    windowView.mIsVideoClosed = bVideo;
                    windowView.mIsAudioClosed = bAudio;
                }
            }
            else
            {
                //小视窗自行刷新状态
                if (windowView != null)
                {
                    windowView.refreshAvStats(bAudio, bVideo);
                }
            }
        }
    }

    /**
     * Drives the wave ball in the main overlay only; its visibility is set by refreshAvStats and
     * changeMainDataView.
     */
    public void setAudioPower(int level){
        mwbpAudioPower.startProgress(level);
    }



    /**
     * Re-reads the screen size after rotation. mSmallDataWindowParam is not recomputed; it is a
     * third of the shorter side, which rotation does not change. Example: 1920x1080 gives a title
     * bar 1280 wide.
     */
    public void changeOrientation(int orientation){
        mCurScreenOrientation   = orientation;

        DisplayMetrics metrics  = mContext.getResources().getDisplayMetrics();
        mScreenWidth            = metrics.widthPixels;
        mScreenHeight           = metrics.heightPixels;

        mRlTitleBar.getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels * 2 / 3;

        _initSmallWindowLayout(orientation);
        _initHandleLayout(orientation);
    }

    /**
     * Vertical: a row along the bottom, expanded at rest. Horizontal: a reversed column on the
     * right that starts collapsed one screen height below its place, with every subscription
     * dropped.
     */
    private void _initSmallWindowLayout(int orientation){
        RelativeLayout.LayoutParams rvLayoutParams = (RelativeLayout.LayoutParams) mrvSmallData.getLayoutParams();
        if(orientation == ORIENTATION_VERTICAL){
            mrvSmallData.setTranslationY(0);
            mrvSmallData.setTranslationX(0);
            mAdapter.notifyDataSetChanged();
            mLayoutManager.scrollToPosition(0);
            // A horizontal scroll direction for the bottom row; items start from the left since
            // reverse layout is off.
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mLayoutManager.setReverseLayout(false);

            rvLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rvLayoutParams.setMargins(0, 0, 0, (int)mContext.getResources().getDimension(R.dimen.dp_10));

            mbIsHandleIn = false;
        }else{
            mrvSmallData.setTranslationX(0);
            mrvSmallData.setTranslationY(mScreenHeight);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Reverse layout stacks position 0 at the bottom of the column.
            mLayoutManager.setReverseLayout(true);

            rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rvLayoutParams.setMargins(0, 0, (int)mContext.getResources().getDimension(R.dimen.dp_10), 0);

            // Runs before mbIsHandleIn is set below, and only windows that are currently
            // subscribed are affected.
            _unsubscribeAll();

            mbIsHandleIn = true;
            //小视窗收起后，取消全部显示状态
            if(mbIsSmallWindowFullShow){
                mbIsSmallWindowFullShow = false;
                if(mOnLayoutChangeListener != null){
                    mOnLayoutChangeListener.onMtgListViewFullShow(mbIsSmallWindowFullShow, mSmallDataWindowParam);
                }
            }
        }
    }

    /**
     * Must be called before any other method: it sets mContext, every view field, the adapter and
     * the layout manager that the rest of the class dereferences.
     */
    public void createView(Context context, ViewGroup container){
        mContext    = context;

        LayoutInflater inflater     = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is container itself and the lookups below
        // search inside it.
        View contentView            = inflater.inflate(R.layout.view_multi_video, container, true);

        mivHandleView               = contentView.findViewById(R.id.iv_handle);
        mflMainContainer            = contentView.findViewById(R.id.fl_main_display);
        mivMainAudioStatus          = contentView.findViewById(R.id.iv_main_audio_status);
        mivMainAudioIcon            = contentView.findViewById(R.id.iv_main_audio);
        mtvMainDisplayName          = contentView.findViewById(R.id.tv_main_displayName);
        mtvMainOnlyAudio            = contentView.findViewById(R.id.tv_main_only_audio);
        mwbpAudioPower              = contentView.findViewById(R.id.wbp_audio_power);
        mrvSmallData                = contentView.findViewById(R.id.rv_small_data);
        mRlTitleBar                 = contentView.findViewById(R.id.rl_title_bar);

        _setListener();

        DisplayMetrics metrics      = mContext.getResources().getDisplayMetrics();

        mScreenWidth                = metrics.widthPixels;
        mScreenHeight               = metrics.heightPixels;
        // The square side is a third of the shorter screen side: 1080x1920 gives 360, the same in
        // either orientation.
        mSmallDataWindowParam       = mScreenWidth < mScreenHeight ? mScreenWidth / 3 : mScreenHeight / 3;

        mRlTitleBar.getLayoutParams().width = mScreenWidth * 2 / 3;


        // The manager made here is reconfigured by _initSmallWindowLayout below, which sets the
        // final direction and reverse flag for the orientation.
        if(Configuration.ORIENTATION_LANDSCAPE == mContext.getResources().getConfiguration().orientation){
            mCurScreenOrientation   = ORIENTATION_HORIZONTAL;
            mLayoutManager          = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        }else{
            mCurScreenOrientation   = ORIENTATION_VERTICAL;
            mLayoutManager          = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, true);
        }

        mAdapter                = new MultiVideoAdapter();
        mrvSmallData.setLayoutManager(mLayoutManager);
        mrvSmallData.setAdapter(mAdapter);

        //不缓存item视图，保持一个DataWindowView对应一个ViewHolder
        mrvSmallData.setItemViewCacheSize(0);

        // Layout before handle: the handle placement reads mbIsHandleIn, which
        // _initSmallWindowLayout sets.
        _initSmallWindowLayout(mCurScreenOrientation);
        _initHandleLayout(mCurScreenOrientation);
    }

    public void _destroyView(){
    }

    /**
     * Rebuilds the handle's LayoutParams from the orientation, mbIsHandleIn and the window count,
     * and hides the handle when the strip is empty.
     */
    private void _initHandleLayout(int orientation){

        //没有小视窗时隐藏句柄
        if(mListDataWindowView.size() == 0){
            if(mivHandleView.getVisibility() == View.VISIBLE)
            mivHandleView.setVisibility(View.GONE);
        }else {

            if(mivHandleView.getVisibility() != View.VISIBLE)
            mivHandleView.setVisibility(View.VISIBLE);


            RelativeLayout.LayoutParams rvLayoutParams;
            if (orientation == ORIENTATION_VERTICAL) {
                // Portrait handle: 20dp wide and one window tall, beside the bottom row.
                rvLayoutParams = new RelativeLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.dp_20), mSmallDataWindowParam);
                //竖向
                if (mbIsHandleIn) {
                    mivHandleView.setImageResource(R.drawable.mtgui_data_handle_out);
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rvLayoutParams.setMargins(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.dp_10));
                } else {
                    mivHandleView.setImageResource(R.drawable.mtgui_data_handle_in);
                    if (mListDataWindowView.size() < 3) {
                        rvLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rv_small_data);
                    } else {
                        rvLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rv_small_data);
                    }
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    rvLayoutParams.setMargins(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.dp_10));
                }
            } else {
                // Landscape handle: one window wide and 20dp tall, above or on top of the
                // right-hand column.
                rvLayoutParams = new RelativeLayout.LayoutParams(mSmallDataWindowParam, (int) mContext.getResources().getDimension(R.dimen.dp_20));
                //横向
                if (mbIsHandleIn) {

                    mivHandleView.setImageResource(R.drawable.mtgui_data_handle_out_vertical);
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rvLayoutParams.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.dp_10), 0);
                } else {
                    mivHandleView.setImageResource(R.drawable.mtgui_data_handle_in_vertical);
                    if (mListDataWindowView.size() < 3) {
                        rvLayoutParams.addRule(RelativeLayout.ABOVE, R.id.rv_small_data);
                    } else {
                        rvLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rv_small_data);
                    }
                    rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rvLayoutParams.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.dp_10), 0);
                }
            }
            mivHandleView.setLayoutParams(rvLayoutParams);
        }
    }


    /**
     * Slide distance for count windows, capped at three: two windows at side 360 give 720, five
     * give 1080.
     */
    private int _calculateRV(int count){

        count = count > 3 ? 3 : count;
        return mSmallDataWindowParam * count;
    }

    /**
     * Wires clicks to onClick and keeps subscriptions in step with the strip's scrolling and with
     * item containers leaving the window.
     */
    private void _setListener(){

        mflMainContainer.setOnClickListener(this);
        mivHandleView.setOnClickListener(this);

        //使视窗的订阅状态和recyclerView同步，在停止滑动后订阅可见的视窗，移出屏幕的视窗取消订阅。
        mrvSmallData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy < 0 and dx > 0 both count as "up"; a zero delta in both directions keeps the
                // previous value.
                if(dy < 0){
                   mbIsScrollUp = true;
                }else if(dy > 0){
                   mbIsScrollUp = false;
                }else if(dx < 0){
                   mbIsScrollUp = false;
                }else if(dx > 0){
                   mbIsScrollUp = true;
                }

            }



            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                mRecyclerViewState = newState;
                // When scrolling stops the strip snaps, to the last visible item after an "up"
                // scroll and otherwise to the first, and every item between the two chosen
                // positions is subscribed at profile 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    int firstVisibleItemPosition = 0;
                    int lastVisibleItemPosition = 0;
                    // Down or left: first partly visible to last completely visible; up: first
                    // completely visible to last partly visible.
                    if(!mbIsScrollUp){
                        firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                        lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                        mrvSmallData.smoothScrollToPosition(firstVisibleItemPosition);
                    }else{
                        firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                        mrvSmallData.smoothScrollToPosition(lastVisibleItemPosition);
                    }

                    // Windows already subscribed are skipped by _modifySubscribeVideo, so
                    // repeating this loop adds no duplicate requests.
                    for(int i = firstVisibleItemPosition; i <=  lastVisibleItemPosition; i++){
                        DataWindowView dataWindowView = mListDataWindowView.get(i);
                        _modifySubscribeVideo(true, dataWindowView, 1, false);
                    }
                }
            }
        });
        mrvSmallData.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Log.d("render", "onChildViewAttachedToWindow: ");
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Each child is an item container whose child 0 is the bound window, or null once
                // _unsubscribeAll or a rebind has emptied it.
                ViewGroup container = (ViewGroup) view;

                DataWindowView dataWindowView = (DataWindowView)container.getChildAt(0);

                if (dataWindowView != null){
                    Log.d("render", "onChildViewDetachedFromWindow: ");
                    // Unsubscribes only if the window is still subscribed, so windows already
                    // dropped by _unsubscribeAll send nothing more.
                    _modifySubscribeVideo(false, dataWindowView, 0, false);
                }
            }
        });

    }

    /**
     * Every subscribe and unsubscribe goes through here. Requests for the own uid are dropped, as
     * are all requests while no listener is set. Only windows with dataType 0 are handled. A
     * subscribe is dropped when the window's video is closed, when the strip is collapsed and the
     * window is not the main one (bLarge), or when the window is already subscribed and bLarge is
     * false. Small windows ask with profile 1 and the main window with profile 3. An unsubscribe
     * is only passed on for a window that is currently subscribed.
     */
    private void _modifySubscribeVideo(final boolean bSubscribe, final DataWindowView windowView, final int profile, final boolean bLarge){
        //不能订阅自己的视频
        if (!(mSubscribeVideoListener != null && mSelfUid != windowView.uid))
            return;

        //只处理视频，音频不用处理
        if (windowView.dataType != MtgDataType.kMeetingDataTypeVideo)
            return;

        if(bSubscribe){
            //若视窗关闭，不订阅。
            if(windowView.mIsVideoClosed){
                return;
            }

            //handle在底部且不是在中心预览即不是主窗口时不订阅，中心预览只有纯音频视频聊天模式，此模式handle一定再底部
            if(!bLarge && mbIsHandleIn){
                return;
            }

            // For bLarge calls an existing subscription is requested again, so a window promoted
            // from the strip can switch to profile 3.
            if(!bLarge && windowView.mIsSubscribe){
                return;
            }

            mSubscribeVideoListener.onModifySubscribeVideo(true, windowView, profile);
        }else{
            // The caller's profile is passed through, and every call site in this class uses 0 for
            // unsubscribing.
            if(windowView.mIsSubscribe){
                mSubscribeVideoListener.onModifySubscribeVideo(false, windowView, profile);
            }

        }
    }

    /**
     * Windows with this uid are never subscribed or unsubscribed; the field is 0 until set.
     */
    public void setSelfUid(int uid)
    {
        mSelfUid = uid;
    }

    public void setOnMainViewClickListener(OnMainViewClickListener listener){
        mClickListener = listener;
    }


    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    /**
     * Replaces any earlier listener; null turns off the full-show reports.
     */
    public void setLayoutChangeListener(IMtgVideoModuleKit.IMtgUILayoutChangeListener listener){
        mOnLayoutChangeListener = listener;
    }

    /**
     * 生成当前视窗布局的json，可见小视窗尚未就绪时返回null
     */
    public String getJsonLayout() {

        Gson gson = new Gson();
        ArrayList<MtgSrvRecordItem> listMtgSrvRecordItems = new ArrayList<>();
        String layout = null;

        // Portrait: the main window becomes a full-frame item at z 0 and, while expanded, each
        // completely visible small window follows at z 1, with content always 0.
        if(mCurScreenOrientation == ORIENTATION_VERTICAL){
            //mainLayout
            DataWindowView view = (DataWindowView)mflMainContainer.getChildAt(0);

            //处于全屏模式（音频则为语音模式，视频则为视频模式）
            if(mbIsHandleIn){

                // Collapsed: only the main window is described, and an empty main container yields
                // an empty item list.
                if (view != null){
                    MtgSrvRecordItem remainableMainRecordItem = new MtgSrvRecordItem();
                    remainableMainRecordItem.setX(0.0);
                    remainableMainRecordItem.setY(0.0);
                    remainableMainRecordItem.setZ(0);
                    remainableMainRecordItem.setContent(0);
                    remainableMainRecordItem.setWidth(1.0);
                    remainableMainRecordItem.setHeight(1.0);
                    remainableMainRecordItem.setUid(view.uid);
                    remainableMainRecordItem.setSourceId(view.sourceId);
                    listMtgSrvRecordItems.add(remainableMainRecordItem);
                }

            }else{

                if (view != null){
                    MtgSrvRecordItem remainableMainRecordItem = new MtgSrvRecordItem();
                    remainableMainRecordItem.setX(0.0);
                    remainableMainRecordItem.setY(0.0);
                    remainableMainRecordItem.setZ(0);
                    remainableMainRecordItem.setContent(0);
                    remainableMainRecordItem.setWidth(1.0);
                    remainableMainRecordItem.setHeight(1.0);
                    remainableMainRecordItem.setUid(view.uid);
                    remainableMainRecordItem.setSourceId(view.sourceId);
                    listMtgSrvRecordItems.add(remainableMainRecordItem);
                }

                if(mListDataWindowView.size() > 0){
                    int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();

                    // mark counts visible items, giving x = mark / 3, that is 0, 0.333 and 0.667
                    // for three windows side by side.
                    int mark = 0;
                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        //可见区视窗
                        FrameLayout frameLayout = (FrameLayout) mLayoutManager.findViewByPosition(i);
                        if(frameLayout == null){
                            // An item not yet laid out, or one without a window, makes the whole
                            // result null rather than a partial layout.
                            return null;
                        }

                        DataWindowView childAt = (DataWindowView) frameLayout.getChildAt(0);
                        if(childAt == null){
                            return null;
                        }

                        int[] location = new int[2];
                        frameLayout.getLocationOnScreen(location);

                        MtgSrvRecordItem mtgSrvRecordItem = new MtgSrvRecordItem();
                        mtgSrvRecordItem.setX(1.0 * mark / 3);
                        // y is the container's top on screen divided by the screen height, e.g.
                        // 1536 / 1920 = 0.8.
                        mtgSrvRecordItem.setY((double) location[1] / (double) mScreenHeight);
                        mtgSrvRecordItem.setZ(1);
                        mtgSrvRecordItem.setContent(0);
                        // Example for 1080x1920 and side 360: width 360 / 1080 = 0.333, height 360
                        // / 1920 = 0.1875.
                        mtgSrvRecordItem.setWidth((double) mSmallDataWindowParam / (double) mScreenWidth);
                        mtgSrvRecordItem.setHeight((double) mSmallDataWindowParam / (double) mScreenHeight);
                        mtgSrvRecordItem.setUid(childAt.uid);
                        mtgSrvRecordItem.setSourceId(childAt.sourceId);
                        listMtgSrvRecordItems.add(mtgSrvRecordItem);

                        mark = mark + 1;
                    }
                }
            }

            MtgRecordLayout mtgRecordLayout = new MtgRecordLayout();
            mtgRecordLayout.setLayout(listMtgSrvRecordItems);
            // The result is an object holding the item list, with the main item first when there
            // is one.
            layout = gson.toJson(mtgRecordLayout);

        }else {

            // Landscape follows the same steps but marks kMeetingDataTypeAS windows with content 2
            // and swaps the axes for small windows.
            DataWindowView view = (DataWindowView)mflMainContainer.getChildAt(0);

            //处于全屏模式（音频则为语音模式，视频则为视频模式）
            if(mbIsHandleIn){

                if (view != null){
                    MtgSrvRecordItem remainableMainRecordItem = new MtgSrvRecordItem();
                    remainableMainRecordItem.setX(0.0);
                    remainableMainRecordItem.setY(0.0);
                    remainableMainRecordItem.setZ(0);

                    if (view.dataType == MtgDataType.kMeetingDataTypeAS)
                    {
                        remainableMainRecordItem.setContent(2);
                    }
                    else
                    {
                        remainableMainRecordItem.setContent(0);
                    }

                    remainableMainRecordItem.setWidth(1.0);
                    remainableMainRecordItem.setHeight(1.0);
                    remainableMainRecordItem.setUid(view.uid);
                    remainableMainRecordItem.setSourceId(view.sourceId);
                    listMtgSrvRecordItems.add(remainableMainRecordItem);
                }

            }else{

                if (view != null){
                    MtgSrvRecordItem remainableMainRecordItem = new MtgSrvRecordItem();
                    remainableMainRecordItem.setX(0.0);
                    remainableMainRecordItem.setY(0.0);
                    remainableMainRecordItem.setZ(0);
                    if (view.dataType == MtgDataType.kMeetingDataTypeAS)
                    {
                        remainableMainRecordItem.setContent(2);
                    }
                    else
                    {
                        remainableMainRecordItem.setContent(0);
                    }
                    remainableMainRecordItem.setWidth(1.0);
                    remainableMainRecordItem.setHeight(1.0);
                    remainableMainRecordItem.setUid(view.uid);
                    remainableMainRecordItem.setSourceId(view.sourceId);
                    listMtgSrvRecordItems.add(remainableMainRecordItem);
                }

                if(mListDataWindowView.size() > 0){
                    int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();

                    int mark = 0;

                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        //可见区视窗
                        FrameLayout frameLayout = (FrameLayout) mLayoutManager.findViewByPosition(i);
                        if(frameLayout == null){
                            return null;
                        }

                        DataWindowView childAt = (DataWindowView) frameLayout.getChildAt(0);
                        if(childAt == null){
                            return null;
                        }

                        int[] location = new int[2];
                        frameLayout.getLocationOnScreen(location);

                        MtgSrvRecordItem mtgSrvRecordItem = new MtgSrvRecordItem();
                        // Here x comes from the screen position and y from mark, so the completely
                        // visible windows of the column get y 0, 0.333 and 0.667 in layout order.
                        mtgSrvRecordItem.setX((double) location[0] / (double) mScreenWidth);
                        mtgSrvRecordItem.setY(1.0 * mark / 3 );
                        mtgSrvRecordItem.setZ(1);
                        if (childAt.dataType == MtgDataType.kMeetingDataTypeAS)
                        {
                            mtgSrvRecordItem.setContent(2);
                        }
                        else
                        {
                            mtgSrvRecordItem.setContent(0);
                        }

                        // Example for 1920x1080 and side 360: width 360 / 1920 = 0.1875, height
                        // 360 / 1080 = 0.333.
                        mtgSrvRecordItem.setWidth((double) mSmallDataWindowParam / (double) mScreenWidth);
                        mtgSrvRecordItem.setHeight((double) mSmallDataWindowParam / (double) mScreenHeight);
                        mtgSrvRecordItem.setUid(childAt.uid);
                        mtgSrvRecordItem.setSourceId(childAt.sourceId);
                        listMtgSrvRecordItems.add(mtgSrvRecordItem);

                        mark = mark + 1;
                    }
                }
            }

            MtgRecordLayout mtgRecordLayout = new MtgRecordLayout();
            mtgRecordLayout.setLayout(listMtgSrvRecordItems);
            layout = gson.toJson(mtgRecordLayout);

        }




        // null only from the early returns inside the loops; otherwise the serialised layout.
        return layout;
    }

    private DataWindowView _getAsWindowView(){

        for (DataWindowView dataWindowView : mListDataWindowView){
            if(dataWindowView.dataType == MtgDataType.kMeetingDataTypeAS){
                return dataWindowView;
            }
        }

        DataWindowView dataWindowView = (DataWindowView)mflMainContainer.getChildAt(0);
        if(dataWindowView != null && dataWindowView.dataType == MtgDataType.kMeetingDataTypeAS){
            return dataWindowView;
        }

        return null;
    }
}
