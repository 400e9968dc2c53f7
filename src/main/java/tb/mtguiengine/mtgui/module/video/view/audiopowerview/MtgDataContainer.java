/*
 * Shows one main data window in a full-size frame plus a strip of square small-window tiles that
 * slides in and out beside it. In portrait the strip is a horizontal row at the bottom inside a
 * horizontal scroll container; in any other orientation it is a vertical column on the right
 * inside a vertical scroll container, and setOrientation moves the single MtgDataListView into the
 * container for the current orientation. A handle view toggles the strip with ValueAnimator
 * translation animations, and its isHandleIn() state is read throughout as "strip expanded".
 * Adding, removing and swapping tiles all pass through addItem/removeItem, which re-check handle
 * visibility, handle placement and a one-time help bubble, then report changes through two
 * optional listeners.
 */
package tb.mtguiengine.mtgui.module.video.view.audiopowerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.mtgengine.mtg.macros.MtgDataType;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.video.IMtgVideoModuleKit;
import tb.mtguiengine.mtgui.module.video.view.DataWindowView;
import tb.mtguiengine.mtgui.module.video.view.HelpBubble;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

/**
 * The constructor never adds either scroll container to this layout, so setOrientation must be
 * called at least once before the tile strip or the handle can appear.
 */
public class MtgDataContainer extends RelativeLayout {
    /**
     * Only ORIENTATION_PORTRAIT is tested for; every other value takes the landscape branches.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Change modes read by switchItemData and switchItemDataBySmallView to decide what happens to
     * the view that is displaced.
     */
    public static final int CHANGE_MODE_DELETE = 0;
    public static final int CHANGE_MODE_INSERT = 1;
    public static final int CHANGE_MODE_EXCHANGE = 2;
    /**
     * Duration in milliseconds of each expand or collapse animation.
     */
    public static final int VIDEO_VIEW_IN_OUT_TIME = 300;
    /**
     * Kept equal to child 0 of mflMainContainer, or null while the main frame is empty.
     */
    private DataWindowView mMainDataWindowView = null;
    /**
     * Stays GONE while the tile list is empty; _setHandlerViewVisible shows it when the first tile
     * arrives.
     */
    private MtgHandleView mivHandleView;
    /**
     * A single list instance that is moved between the two scroll containers whenever the
     * orientation changes.
     */
    private MtgDataListView mtgDataListView;
    private FrameLayout mflMainContainer;
    private ImageView mivMainAudioStatus, mivMainAudioIcon;
    private TextView mtvMainDisplayName, mtvMainOnlyAudio;
    private WaveBallProgress mwbpAudioPower;
    private ViewGroup mflMainNoManSlogan;
    private RelativeLayout mRlTitleBar;
    // 是否由用户主动折叠
    private boolean mbActivCollapsed = false;
    // 外部设置的列表可见状态
    private boolean mdataListViewVisible = true;
    /**
     * Records whether the strip was expanded when a caller hid it, so showing it again re-expands
     * only in that case.
     */
    private boolean mOldDataListViewExpand = false;
    private Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * 气泡显示帮助
     */
    private HelpBubble mHelpBubble;
    /**
     * True while mHelpBubble is attached as a child, so that removals and the persisted "shown"
     * flag stay paired with a real add.
     */
    private boolean mbBubbleShowed = false;


    /**
     * Hosts the list in landscape; its id is referenced by RelativeLayout rules on the handle and
     * the bubble.
     */
    private ObservableScrollView mScrollViewDataListContainer;
    /**
     * Hosts the list in portrait.
     */
    private ObservableHorizontalScrollView mHorizontalScrollViewDataListContainer;
    public MtgDataContainer(@NonNull Context context) {
        this(context,null);
    }
    public MtgDataContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }
    public MtgDataContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run after super() returns but before this body, so the zero
        // initializers declared further down do not overwrite these values.
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Each tile is a square one third of the shorter screen side, e.g. 1080x1920 gives 360 and
        // 1920x1080 also gives 360; it is computed once here and is not recomputed on rotation.
        mDataWindowItemDimension = mScreenWidth < mScreenHeight ? mScreenWidth/3 : mScreenHeight/3;
        // 竖向listview容器
        mScrollViewDataListContainer = new ObservableScrollView(context);
        // The ids are needed because layout rules elsewhere position the handle and the bubble
        // relative to these containers.
        mScrollViewDataListContainer.setId(R.id.scrollview);
        mScrollViewDataListContainer.setOnScrollListener(new ObservableScrollView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(ObservableScrollView view, int scrollState) {
                // 滚动停止时对齐到整项
                if(scrollState == ScrollStateTracker.SCROLL_STATE_IDLE) {
                    int ScrollY = view.getScrollY();
                    // Rounds down to a whole tile, e.g. scrollY 500 with tile 360 gives 500 % 360
                    // = 140, so it scrolls to 360 * (500 / 360) = 360.
                    if(ScrollY%(mDataWindowItemDimension) !=0) {
                        view.scrollTo(view.getScrollX(), mDataWindowItemDimension*(ScrollY/mDataWindowItemDimension));
                    } else {
                        // The bubble is dismissed, and marked as shown for good, only when a
                        // scroll settles exactly on a tile boundary.
                        _cancelShowHelpBubble();
                    }
                }
            }

            @Override
            public void onScroll(ObservableScrollView view, boolean isTouchScroll, int l, int t, int oldl, int oldt) {
            }

        });

        // 横向listview容器
        mHorizontalScrollViewDataListContainer = new ObservableHorizontalScrollView(context);
        mHorizontalScrollViewDataListContainer.setId(R.id.hscrollview);
        mHorizontalScrollViewDataListContainer.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(ObservableHorizontalScrollView view, int scrollState) {
                // 滚动停止时对齐到整项
                if(scrollState == ScrollStateTracker.SCROLL_STATE_IDLE) {
                    int ScrollX = view.getScrollX();
                    if(ScrollX%(mDataWindowItemDimension) !=0) {
                        view.scrollTo(mDataWindowItemDimension*(ScrollX/mDataWindowItemDimension),view.getScrollY());
                    } else {
                        _cancelShowHelpBubble();
                    }
                }
            }

            @Override
            public void onScroll(ObservableHorizontalScrollView view, boolean isTouchScroll, int l, int t, int oldl, int oldt) {
            }

        });
        // 设置handleview
        mivHandleView = new MtgHandleView(context);
        mivHandleView.setVisibility(View.GONE);
        mivHandleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isHandleIn() true means the strip is currently expanded, so this click collapses
                // it.
                if(mivHandleView.isHandleIn()) {
                    // 主动折叠
                    mbActivCollapsed = true;
                    if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Resets the scroll to the first tile before sliding out, so
                        // getFirstVisible reports 0 while collapsed.
                        mHorizontalScrollViewDataListContainer.scrollTo(0,0);
                    } else{
                        mScrollViewDataListContainer.scrollTo(0,0);
                    }

                    _collapsedView(mOrientation);
                    // Runs after mbActivCollapsed is set, so _canShowHelpBubble fails and any
                    // visible bubble is removed.
                    _updateHelpBubbleShow(mOrientation);
                } else {
                    // 主动展开
                    mbActivCollapsed = false;
                    // 展开容器
                    _expandedView(mOrientation);
                    _updateHelpBubbleShow(mOrientation);
                }

            }
        });
        // 内容容器
        mtgDataListView = new MtgDataListView(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so contentView is this layout and every lookup below
        // searches its children.
        View contentView = inflater.inflate(R.layout.view_main_data_layout, this, true);
        mflMainContainer = contentView.findViewById(R.id.fl_main_display);
        mivMainAudioStatus = contentView.findViewById(R.id.iv_main_audio_status);
        mivMainAudioIcon = contentView.findViewById(R.id.iv_main_audio);
        mtvMainDisplayName = contentView.findViewById(R.id.tv_main_displayName);
        mtvMainOnlyAudio = contentView.findViewById(R.id.tv_main_only_audio);
        mwbpAudioPower = contentView.findViewById(R.id.wbp_audio_power);
        mflMainNoManSlogan = contentView.findViewById(R.id.fl_main_slogan);
        mRlTitleBar = contentView.findViewById(R.id.rl_title_bar);
        mwbpAudioPower.setWaveMode(WaveBallProgress.WaveMode.MODE_SINGLE_WAVE);
        // 标题栏的宽度
        mRlTitleBar.getLayoutParams().width = mScreenWidth * 2/3;
        // 初始化气泡显示帮助
        _initHelpBubble(context);
    }

    /**
     * 释放UI层相关的东西
     */
    public void destroy() {
        // Clears only the main frame; the tile list is left untouched. Cancelling the animator
        // stops its update listener from moving views after teardown.
        mflMainContainer.removeAllViews();
        if(mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        mMainDataWindowView = null;
    }
    /**
     * 设置方向
     */
    public void setOrientation(int orientation) {
        // Rebuilds the whole strip and handle layout for the given orientation; it can be called
        // repeatedly because every attached piece is removed first and added back.
        mOrientation = orientation;
        mRlTitleBar.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels * 2/3;
        // 移除列表容器和handleview
        removeView(mScrollViewDataListContainer);
        removeView(mHorizontalScrollViewDataListContainer);
        removeView(mivHandleView);
        // True when the strip must stay hidden, either because the user collapsed it or because a
        // caller hid it; the container then gets a 0x0 size and the handle is pinned to the parent
        // corner, matching the end state of the collapse animations.
        boolean bNeedUpdateLayout = (mbActivCollapsed || !mdataListViewVisible);
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The list must leave its old container first: Android's addView throws
            // IllegalStateException for a child that still has a parent.
            mScrollViewDataListContainer.removeAllViews();
            // The portrait strip wraps its content in width and is exactly one tile high.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,mDataWindowItemDimension);
            if(bNeedUpdateLayout){
                params.width = 0;
                params.height = 0;
            }
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.setMargins(0,0,0,(int)getResources().getDimension(R.dimen.dp_10));
            addView(mHorizontalScrollViewDataListContainer,params);
            mtgDataListView.setOrientation(LinearLayout.HORIZONTAL);
            mHorizontalScrollViewDataListContainer.addView(mtgDataListView,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            LayoutParams paramsHandleViw = new LayoutParams(LayoutParams.WRAP_CONTENT,mDataWindowItemDimension);
            if(bNeedUpdateLayout){
                paramsHandleViw.addRule(ALIGN_PARENT_LEFT);
                paramsHandleViw.addRule(ALIGN_PARENT_BOTTOM);
                paramsHandleViw.setMargins(0,0,0,(int)getResources().getDimension(R.dimen.dp_10));
            }else{
                paramsHandleViw.addRule(ALIGN_TOP, mHorizontalScrollViewDataListContainer.getId());
                paramsHandleViw.addRule(ALIGN_BOTTOM, mHorizontalScrollViewDataListContainer.getId());

                // With tile = width / 3, three tiles already span the screen (3 x 360 = 1080), so
                // the handle is overlaid on the container's right edge instead of being placed to
                // its right.
                if(mtgDataListView.getChildCount() >= 3) {
                    paramsHandleViw.addRule(ALIGN_RIGHT, mHorizontalScrollViewDataListContainer.getId());
                }else{
                    paramsHandleViw.addRule(RIGHT_OF, mHorizontalScrollViewDataListContainer.getId());
                }
            }
            mivHandleView.setPadding((int)getResources().getDimension(R.dimen.dp_5),0,(int)getResources().getDimension(R.dimen.dp_5),0);
            addView(mivHandleView,paramsHandleViw);
            // Collapse animations leave translation values on the container, so they are cleared
            // here for the fresh layout.
            mHorizontalScrollViewDataListContainer.setTranslationX(0);
            mHorizontalScrollViewDataListContainer.setTranslationY(0);
            mivHandleView.setOrientation(MtgHandleView.HORIZONTAL);
            // Re-checks handle visibility against the current tile count now that the handle is
            // re-added.
            _setHandlerViewVisible();
        }
        else {
            mHorizontalScrollViewDataListContainer.removeAllViews();
            // The landscape strip is one tile wide and wraps its content in height.
            LayoutParams params = new LayoutParams(mDataWindowItemDimension,LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(ALIGN_PARENT_RIGHT);
            if(bNeedUpdateLayout){
                params.width = 0;
                params.height = 0;
            }
            params.setMargins(0,0,(int)getResources().getDimension(R.dimen.dp_10),0);
            addView(mScrollViewDataListContainer,params);
            mtgDataListView.setOrientation(LinearLayout.VERTICAL);
            mScrollViewDataListContainer.addView(mtgDataListView,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            LayoutParams paramsHandleViw = new LayoutParams(mDataWindowItemDimension,LayoutParams.WRAP_CONTENT);
            if(bNeedUpdateLayout){
                paramsHandleViw.addRule(ALIGN_PARENT_RIGHT);
                paramsHandleViw.addRule(ALIGN_PARENT_BOTTOM);
                paramsHandleViw.setMargins(0,0,(int)getResources().getDimension(R.dimen.dp_10),0);
            }else{
                paramsHandleViw.addRule(ALIGN_RIGHT, mScrollViewDataListContainer.getId());
                paramsHandleViw.addRule(ALIGN_LEFT, mScrollViewDataListContainer.getId());

                // Landscape tiles are height / 3, so three tiles fill the height and the handle is
                // overlaid on the container's top edge instead of sitting above it.
                if(mtgDataListView.getChildCount() >= 3) {
                    paramsHandleViw.addRule(ALIGN_TOP, mScrollViewDataListContainer.getId());

                }
                else {
                    paramsHandleViw.addRule(ABOVE, mScrollViewDataListContainer.getId());
                }
            }
            mivHandleView.setPadding(0,(int)getResources().getDimension(R.dimen.dp_5),0,(int)getResources().getDimension(R.dimen.dp_5));
            addView(mivHandleView,paramsHandleViw);

            mScrollViewDataListContainer.setTranslationX(0);
            mScrollViewDataListContainer.setTranslationY(0);
            mivHandleView.setOrientation(MtgHandleView.VERTICAL);
            _setHandlerViewVisible();

        }
        // 重新设置
        _updateHelpBubbleShow(orientation);
    }

    // 添加元素
    public int addItem(DataWindowView dataWindowView) {
        // Each tile gets a square of mDataWindowItemDimension pixels.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(mDataWindowItemDimension,mDataWindowItemDimension);
        int index = mtgDataListView.addItem(dataWindowView,parms);
        Log.e("MtgContainer", "[appwiki]addItem 0" + dataWindowView.uid + "sourceid:" + dataWindowView.sourceId);
        // The order matters: the first tile can trigger an expand, then the handle is repositioned
        // for the new count, then the bubble rule (four or more tiles) is checked.
        _setHandlerViewVisible();
        _controlHandlerPostion(mOrientation);
        _updateHelpBubbleShow(mOrientation);
        return  index;
    }

    // 在指定位置添加元素
    public int addItem(int index, DataWindowView dataWindowView) {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(mDataWindowItemDimension,mDataWindowItemDimension);
        int retIndex = mtgDataListView.addItem(index, dataWindowView, parms);
        Log.e("MtgContainer", "[appwiki]addItem" + dataWindowView.uid + "sourceid:" + dataWindowView.sourceId);
        _setHandlerViewVisible();
        _controlHandlerPostion(mOrientation);
        _updateHelpBubbleShow(mOrientation);
        return retIndex;

    }

    // 删除元素
    public int removeItem(DataWindowView dataWindowView) {
        // Always lets the container update handle visibility and placement.
        return removeItem(dataWindowView, true);
    }

    /**
     * 删除元素
     * @param dataWindowView 被删除的元素
     * @param controlHandlerVisible 是否需要内部处理
     */
    public int removeItem(DataWindowView dataWindowView, boolean controlHandlerVisible) {
        int index = mtgDataListView.removeItem(dataWindowView);
        Log.e("MtgContainer", "[appwiki]removeItem" + dataWindowView.uid + "sourceid:" + dataWindowView.sourceId);
        if(controlHandlerVisible) {
            _setHandlerViewVisible();
            _controlHandlerPostion(mOrientation);
        }
        _updateHelpBubbleShow(mOrientation);
        return index;
    }

    // 返回item的总数量
    public int getItemCount()
    {
        // The count of tiles, i.e. the list's children.
        return mtgDataListView.getChildCount();
    }

    // 根据index返回item
    public DataWindowView getItemByIndex(int i)
    {
        // Casts directly, so every child of the list is taken to be a DataWindowView.
        return (DataWindowView)mtgDataListView.getChildAt(i);
    }

    // 返回当前第一个显示的item的index
    public int getFirstVisible()
    {
        // Derived from the scroll offset by integer division, e.g. scrollX 750 with tile 360 gives
        // index 2; the container for the current orientation is the one read.
        int indexFirst = 0;
        // 获取第一个itme
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            indexFirst = mHorizontalScrollViewDataListContainer.getScrollX()/mDataWindowItemDimension;
        } else {
            indexFirst = mScrollViewDataListContainer.getScrollY()/mDataWindowItemDimension;
        }

        return indexFirst;
    }

    /**
     * Returns the view currently shown in the main frame, or null.
     */
    public DataWindowView getMainDataWindwoView() {
        return mMainDataWindowView;
    }
    /**
     * 切换主副屏
     * @param newMainDataView  null 代表置空
     * @param changeMode 进行删除或者交换或者插入操作
     * @return 始终返回true
     */
    public boolean switchItemData(DataWindowView newMainDataView, int changeMode) {

        // Passing null empties the main frame and hides all of its overlays; the slogan is shown
        // even if the frame was already empty.
        if(newMainDataView == null) {
            mMainDataWindowView = null;
            int childCount = mflMainContainer.getChildCount();
            if(childCount > 0) {
                DataWindowView oldMainView = (DataWindowView)mflMainContainer.getChildAt(0);
                mflMainContainer.removeView(oldMainView);
                mwbpAudioPower.setVisibility(View.GONE);
                mivMainAudioStatus.setVisibility(View.GONE);
                mtvMainOnlyAudio.setVisibility(View.GONE);
                mtvMainDisplayName.setVisibility(View.GONE);
                mivMainAudioIcon.setVisibility(View.GONE);
            }

            mflMainNoManSlogan.setVisibility(View.VISIBLE);
        } else {
            mflMainNoManSlogan.setVisibility(View.GONE);
            int childCount = mflMainContainer.getChildCount();
            // No current main view: the new view is detached from any parent, since a view can
            // have only one, and removed from the tile list with normal handle handling because
            // nothing is put back.
            if(childCount == 0) {
                // 去除独立的view，需要移除父亲关系
                ViewGroup parent  = (ViewGroup)newMainDataView.getParent();
                if(parent != null) {
                    parent.removeView(newMainDataView);
                }
                removeItem(newMainDataView);
            } else {
                // 先移除原来的主窗口view
                DataWindowView oldMainView = (DataWindowView)mflMainContainer.getChildAt(0);
                // Switching to the view that is already main returns at once and does not refresh
                // its audio/video overlays.
                if (oldMainView == newMainDataView) {
                    return true;
                }
                mflMainContainer.removeView(oldMainView);
                // 去除独立的view，需要移除父亲关系
                ViewGroup newParent  = (ViewGroup)newMainDataView.getParent();
                if(newParent != null) {
                    newParent.removeView(newMainDataView);
                }
                // The returned slot of the new main view is where an exchanged old main view goes
                // back, e.g. a new main taken from slot 2 puts the old main into slot 2; -1 is
                // treated as "not found" and leads to appending.
                int index = removeItem(newMainDataView, changeMode != CHANGE_MODE_EXCHANGE);
                // With CHANGE_MODE_DELETE the old main view is only taken out of the frame and is
                // not returned to the list.
                if(changeMode != CHANGE_MODE_DELETE) {
                    // 旧主窗口切换为小窗口模式
                    oldMainView.setWindowMode(DataWindowView.WINDOW_MODE_SMALL);
                    if(changeMode == CHANGE_MODE_INSERT) {
                        // CHANGE_MODE_INSERT puts the old main view at the front of the list.
                        addItem(0,oldMainView);
                    } else if (changeMode == CHANGE_MODE_EXCHANGE) {
                        if (-1 == index) {
                            addItem(oldMainView);
                        } else {
                            addItem(index, oldMainView);
                        }
                    }
                }
            }
            // Screen-share data hides the name, audio status and wave overlays of the main frame.
            if(newMainDataView.dataType == MtgDataType.kMeetingDataTypeAS) {
                mivMainAudioStatus.setVisibility(View.GONE);
                mtvMainDisplayName.setVisibility(View.GONE);
                mwbpAudioPower.setVisibility(View.GONE);
            }
            else {
                mivMainAudioStatus.setVisibility(View.VISIBLE);
                mtvMainDisplayName.setVisibility(View.VISIBLE);
                mwbpAudioPower.setVisibility(View.VISIBLE);
            }
            mflMainContainer.addView(newMainDataView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // 新主窗口切换为主窗口模式
            newMainDataView.setWindowMode(DataWindowView.WINDOW_MODE_MAIN);
            mMainDataWindowView = newMainDataView;
            // Runs after setWindowMode(WINDOW_MODE_MAIN) so that refreshAvStats takes its
            // main-window branch and updates this container's overlays.
            refreshAvStats(newMainDataView);
        }

        return true;
    }

    /**
     * 根据索引获取小窗口item
     */
    public DataWindowView getSmallWinItem(int index) {
        // index is one-based: index 1 maps to child 0.
        if((mtgDataListView.getChildCount() >= index - 1)) {
            return (DataWindowView)mtgDataListView.getChildAt(index - 1);
        }
        return null;
    }

    /**
     * 删除小屏的item
     */
    public int removeSmallItem(DataWindowView dataWindowView) {
        // Unlike removeItem, this leaves the handle and the bubble untouched; the addItem calls
        // that follow in switchItemDataBySmallView update them.
        int index = mtgDataListView.removeItem(dataWindowView);
        return index;
    }

    /**
     * 切换小屏的item
     */
    public boolean switchItemDataBySmallView(DataWindowView newWinDataView, DataWindowView oldWinDataView, int changeMode) {
        // Swapping a tile with itself changes nothing and still returns true.
        if(oldWinDataView != newWinDataView) {
            DataWindowView oldViewWin = oldWinDataView;
            DataWindowView newViewWin = newWinDataView;
            // Both views are detached from any parent before the list removals so they can be
            // re-added elsewhere.
            ViewGroup oldParent = (ViewGroup)oldWinDataView.getParent();
            if(oldParent != null) {
                oldParent.removeView(oldWinDataView);
            }
            int indexOld = removeSmallItem(oldWinDataView);

            ViewGroup newParent = (ViewGroup)newWinDataView.getParent();
            if(newParent != null) {
                newParent.removeView(newWinDataView);
            }
            // indexNew is read after the old view has already been removed, so behind the old
            // slot it is one short in the shortened list and is raised back to its own slot.
            int indexNew = removeSmallItem(newWinDataView);
            // Example: list [A,B,C,D] with old B and new D gives indexOld 1; D then comes out of
            // [A,C,D] at 2, which is raised to 3, its own original slot.
            if(-1 != indexOld && indexNew >= indexOld) {
                indexNew++;
            }
            // For any other changeMode both views stay out of the list after the removals.
            if(changeMode == CHANGE_MODE_EXCHANGE) {
                if(-1 != indexOld && -1 != indexNew) {
                    // The lower slot is filled first so the higher index is still correct: from
                    // [A,C], D at 1 gives [A,D,C], then B at 3 gives [A,D,C,B], i.e. B and D
                    // swapped.
                    if(indexNew > indexOld) {
                        addItem(indexOld,newViewWin);
                        addItem(indexNew,oldViewWin);
                    } else if(indexNew < indexOld) {
                        addItem(indexNew,oldViewWin);
                        addItem(indexOld,newViewWin);
                    } else {
                        LOG.debug("same, not do this code");
                        addItem(indexOld,newViewWin);
                        addItem(oldViewWin);
                    }
                }else{
                    // When one view was not found in the list, the other is appended instead of
                    // being placed into the missing slot.
                    if(-1 == indexOld){
                        LOG.debug("addnew item when not fidn old item, not do this code");
                        addItem(newViewWin);
                    } else {
                        addItem(indexOld,newViewWin);
                    }

                    if(-1 == indexNew){
                        addItem(oldViewWin);
                    }else{
                        addItem(indexNew,oldViewWin);
                    }
                }
            }
        }

        return true;
    }

    /**
     * 刷新主窗口的音视频状态，无声，开启
     */
    public void refreshAvStats(DataWindowView view) {
        // The flags are read from the view itself; this container only reflects them.
        boolean isVideoClosed = view.mIsVideoClosed;
        boolean isAudioClosed = view.mIsAudioClosed;
        if(view.dataType == MtgDataType.kMeetingDataTypeAS) {
            // For screen-share data, only a view in main mode changes anything: all of the main
            // frame's audio overlays are hidden.
            if(view.getWindowMode() == DataWindowView.WINDOW_MODE_MAIN) {
                mivMainAudioIcon.setVisibility(View.GONE);
                mivMainAudioStatus.setVisibility(View.GONE);
                mtvMainOnlyAudio.setVisibility(View.GONE);
                mwbpAudioPower.setVisibility(View.GONE);
            }
        }
        else {
            if(view.getWindowMode() == DataWindowView.WINDOW_MODE_MAIN) {
                // With video closed the audio icon stands in for the picture; the "only audio"
                // text appears only when video is closed and audio is open.
                if (isVideoClosed) {
                    mivMainAudioIcon.setVisibility(View.VISIBLE);
                    // Audio closed shows the closed-audio image and hides the wave; audio open
                    // clears the image and shows the wave.
                    if (isAudioClosed) {
                        mivMainAudioStatus.setImageResource(R.drawable.mtgui_data_audio_close);
                        mwbpAudioPower.setVisibility(View.GONE);
                        mtvMainOnlyAudio.setVisibility(View.GONE);
                    } else {
                        mivMainAudioStatus.setImageDrawable(null);
                        mwbpAudioPower.setVisibility(View.VISIBLE);
                        mtvMainOnlyAudio.setVisibility(View.VISIBLE);
                    }
                } else {
                    mivMainAudioIcon.setVisibility(View.GONE);
                    if (isAudioClosed) {
                        mivMainAudioStatus.setImageResource(R.drawable.mtgui_data_audio_close);
                        mwbpAudioPower.setVisibility(View.GONE);
                        mtvMainOnlyAudio.setVisibility(View.GONE);
                    } else {
                        mivMainAudioStatus.setImageDrawable(null);
                        mwbpAudioPower.setVisibility(View.VISIBLE);
                        mtvMainOnlyAudio.setVisibility(View.GONE);
                    }
                }
                if(view != null){
                    view.mIsVideoClosed = isVideoClosed;
                    view.mIsAudioClosed = isAudioClosed;
                }
            } else {
                if (view != null) {
                    // A view in small mode draws its own indicators, so the flags are passed back
                    // to it.
                    view.refreshAvStats(isAudioClosed, isVideoClosed);
                }
            }
        }


    }

    /**
     * 设置音频power
     */
    public void setAudioPower(int volume) {
        // The volume value is passed unchanged to the wave ball; this container applies no
        // scaling.
        mwbpAudioPower.startProgress(volume);
    }


    /**
     * 获取第一个item
     */
    public DataWindowView getFirstItem() {
        // Returns null when the list is empty instead of calling getChildAt.
        if(mtgDataListView.getChildCount() > 0) {
            return (DataWindowView)mtgDataListView.getChildAt(0);
        }
        return null;
    }

    /**
     * Set in the constructor; see the note on initialization order there.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Side length in pixels of every square tile, and also the step used for scroll snapping and
     * getFirstVisible.
     */
    private int mDataWindowItemDimension = 0;
    /**
     * 设置多source下的显示名称
     */
    public void setMultiDisplayName(DataWindowView view, String sourceName){
        // Joins the base name and the source with an underscore, e.g. "host" and "cam2" give
        // "host_cam2"; the main label changes only when the view is the main window.
        String tvDisplayName = view.displayName + "_" + sourceName;
        view.setTVDisplayName(tvDisplayName);
        if(view.getWindowMode() == DataWindowView.WINDOW_MODE_MAIN) {
            mtvMainDisplayName.setText(tvDisplayName);
        }
    }

    /**
     * 设置displayname
     */
    public void setDisplayName(DataWindowView view){
        // Screen-share data sets only the tile's own label; other data also writes the main label
        // unless the view is in small mode.
        if(view.dataType == MtgDataType.kMeetingDataTypeAS) {
            view.setTVDisplayName(view.displayName);
        } else {
            String displayName = view.displayName;
            if (view.getWindowMode() == DataWindowView.WINDOW_MODE_SMALL) {
                view.setTVDisplayName(displayName);
            } else {
                view.setTVDisplayName(displayName);
                mtvMainDisplayName.setText(displayName);
            }
        }
    }

    public void setLayoutChangeListener(IMtgVideoModuleKit.IMtgUILayoutChangeListener onLayoutChangeListener) {
        // Receives full-show notifications along with the tile size.
        mOnLayoutChangeListener = onLayoutChangeListener;
    }

    /**
     * 活动的listview是否显示
     */
    public void setDataListViewVisible(boolean visible) {
        // While the user has collapsed the strip, caller requests are ignored entirely and
        // mdataListViewVisible is not updated.
        if(mbActivCollapsed) {
            // 主动折叠
            Log.e("", "active collapse");
        } else {
            mdataListViewVisible = visible;
            if (visible) {
                if(!mOldDataListViewExpand) {
                    Log.e("", "old not expand");
                }else{
                    _expandedView(mOrientation);
                }
            } else {
                // Records the expand state before collapsing, e.g. expanded then hidden then shown
                // re-expands, while collapsed then hidden then shown stays collapsed.
                mOldDataListViewExpand = mivHandleView.isHandleIn();
                _collapsedView(mOrientation);
            }
        }
    }
    /**
     * Holds only the most recently started animation; destroy cancels that one.
     */
    private ValueAnimator mValueAnimator;
    private IMtgVideoModuleKit.IMtgUILayoutChangeListener mOnLayoutChangeListener;
    /**
     * 列表是否展开
     */
    public boolean getDataListViewExpand(){
        // True while the handle reports the strip expanded.
        return mivHandleView.isHandleIn();
    }
    // 设置handleview的显示或者隐藏，包括主动收缩的情况
    private void _setHandlerViewVisible() {
        // 1、handleview如果没有显示
        if(mtgDataListView.getChildCount() > 0)
        {
            // First tile after an empty list: the strip expands unless the user collapsed it, and
            // only then is the handle made visible.
            if(mivHandleView.getVisibility() == View.GONE) {
                if(mbActivCollapsed) {
                    Log.e("","_setHandlerViewVisible, collpased");
                } else {
                    _expandedView(mOrientation);
                }
                mivHandleView.setVisibility(View.VISIBLE);
            }else {
                // 通知列表是否完整显示
                boolean bShowThirdItem =  (mivHandleView.isHandleIn() && mtgDataListView.getChildCount() >= 3);
                _notifyMtgListViewFullShow(bShowThirdItem);
            }
        }
        // 2、handleview如果显示,内容区域删除完等于0则隐藏
        else {
            if(mivHandleView.getVisibility() == View.VISIBLE) {
                // The last tile was removed: the strip collapses and the handle is forced to its
                // collapsed state before being hidden.
                _collapsedView(mOrientation);
                mivHandleView.collapsed();
                mivHandleView.setVisibility(View.GONE);
            }
            else {
                // 通知列表未完整显示
                _notifyMtgListViewFullShow(false);
            }
        }
    }

    // 通知listview满显示
    private void _notifyMtgListViewFullShow(boolean show)
    {
        // Does nothing without a listener; the tile size goes out with the flag.
        if(mOnLayoutChangeListener != null) {
            mOnLayoutChangeListener.onMtgListViewFullShow(show, mDataWindowItemDimension);
        }

    }
    // 更新handleview布局
    private void _controlHandlerPostion(int orientation) {
        // 如果没有展开就不定位了
        if(mivHandleView.isHandleIn() ==  false) {
            Log.e("","has _expandedView");

        } else {
            // 设置handler的位置
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                LayoutParams paramsHandleViw = new LayoutParams(LayoutParams.WRAP_CONTENT,mDataWindowItemDimension);
                paramsHandleViw.addRule(ALIGN_TOP, mHorizontalScrollViewDataListContainer.getId());
                paramsHandleViw.addRule(ALIGN_BOTTOM, mHorizontalScrollViewDataListContainer.getId());

                // Crossing the three-tile mark switches the handle between overlaying and trailing
                // the strip, e.g. adding the third tile changes RIGHT_OF to ALIGN_RIGHT.
                if(mtgDataListView.getChildCount() >= 3) {
                    paramsHandleViw.addRule(ALIGN_RIGHT, mHorizontalScrollViewDataListContainer.getId());
                }else{
                    paramsHandleViw.addRule(RIGHT_OF, mHorizontalScrollViewDataListContainer.getId());
                }
                mivHandleView.setLayoutParams(paramsHandleViw);
            }
            else {
                RelativeLayout.LayoutParams paramsHandleViw = new RelativeLayout.LayoutParams(mDataWindowItemDimension, LayoutParams.WRAP_CONTENT);
                if (mtgDataListView.getChildCount() >= 3) {
                    paramsHandleViw.addRule(ALIGN_TOP, mScrollViewDataListContainer.getId());

                } else {
                    paramsHandleViw.addRule(ABOVE, mScrollViewDataListContainer.getId());
                }
                paramsHandleViw.addRule(ALIGN_RIGHT, mScrollViewDataListContainer.getId());
                paramsHandleViw.addRule(ALIGN_LEFT, mScrollViewDataListContainer.getId());
                mivHandleView.setLayoutParams(paramsHandleViw);
            }
        }
    }
    // 展开内容区域
    private void _expandedView(int orientation) {
        // 1、如果展开了就不展开了
        if(mivHandleView.isHandleIn() ==  true) {
            Log.e("","has _expandedView");

        } else {
            // 2、展开内容区显示
            if(mMtgVideoListContainerStatusListener != null) {
                mMtgVideoListContainerStatusListener.onMtgVideoListContainerCollapsedView(false);
            }
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses _expandedViewVertical, which animates the horizontal strip along
                // X.
                _expandedViewVertical(VIDEO_VIEW_IN_OUT_TIME);
            }
            else {
                _expandedViewHorizontal(VIDEO_VIEW_IN_OUT_TIME);
            }
        }
    }

    // 收起内容区域
    private void _collapsedView(int orientation) {
        // 1、如果收起了就不收起了
        if(mivHandleView.isHandleIn() ==  false) {
            Log.e("","has _collapsedView");
        }
        else {
            if(mMtgVideoListContainerStatusListener != null) {
                mMtgVideoListContainerStatusListener.onMtgVideoListContainerCollapsedView(true);
            }
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses _collapsedViewVertical, which animates along X.
                _collapsedViewVertical(VIDEO_VIEW_IN_OUT_TIME);
            }
            else
            {
                _collapsedViewHorizontal(VIDEO_VIEW_IN_OUT_TIME);
            }
        }
    }

    // 展开内容区域水平
    private void _expandedViewVertical(int duration) {
        // Restores the container from the 0x0 collapsed size to one tile high with wrapped width.
        LayoutParams params = (LayoutParams)mHorizontalScrollViewDataListContainer.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = mDataWindowItemDimension;
        mHorizontalScrollViewDataListContainer.setLayoutParams(params);
        LayoutParams paramsHandleViw = new LayoutParams(LayoutParams.WRAP_CONTENT,mDataWindowItemDimension);
        paramsHandleViw.addRule(ALIGN_TOP, mHorizontalScrollViewDataListContainer.getId());
        paramsHandleViw.addRule(ALIGN_BOTTOM, mHorizontalScrollViewDataListContainer.getId());
        if(mtgDataListView.getChildCount() >= 3) {
            paramsHandleViw.addRule(ALIGN_RIGHT, mHorizontalScrollViewDataListContainer.getId());
        }else{
            paramsHandleViw.addRule(RIGHT_OF, mHorizontalScrollViewDataListContainer.getId());
        }
        mivHandleView.setLayoutParams(paramsHandleViw);
        // Uses the measured width from the last layout pass; when it is 0 the handle is still
        // marked expanded, but no animation runs and no full-show notice is sent.
        final int contentWidth = mtgDataListView.getMeasuredWidth();
        mivHandleView.expanded();
        if(contentWidth != 0) {
            // The handle is disabled during the slide so repeated taps cannot start competing
            // animations; it is re-enabled on the final frame.
            mivHandleView.setEnabled(false);
            // Slides from -contentWidth to 0, e.g. 720 wide starts fully left of its spot;
            // ValueAnimator delivers the end value on its last frame, so the == 0 check is
            // reached.
            mValueAnimator = ValueAnimator.ofInt(-contentWidth, 0);
            mValueAnimator.setDuration(duration);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    mHorizontalScrollViewDataListContainer.setTranslationX(currentValue);
                    if (currentValue <= 0) {
                        mivHandleView.setTranslationX(currentValue);
                    }

                    if (currentValue == 0) {
                        mivHandleView.setEnabled(true);
                    }
                }
            });
            mValueAnimator.start();

            // 通知列表是否完整显示
            _notifyMtgListViewFullShow(mtgDataListView.getChildCount() >= 3);
        }
    }
    private void _collapsedViewVertical(int duration) {
        // The handle is marked collapsed at the start, so isHandleIn() is already false while the
        // slide-out runs.
        mivHandleView.collapsed();
        mivHandleView.setEnabled(false);
        final int rvWidth = mHorizontalScrollViewDataListContainer.getMeasuredWidth();
        final int contentWidth = mtgDataListView.getMeasuredWidth();
        // Slides from 0 to -contentWidth, moving the strip left off its position.
        mValueAnimator = ValueAnimator.ofInt(0, -contentWidth);
        mValueAnimator.setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                mHorizontalScrollViewDataListContainer.setTranslationX(currentValue);
                if(currentValue <= rvWidth) {
                    mivHandleView.setTranslationX(currentValue);
                }
                // On the final frame the container shrinks to 0x0 and the handle is pinned to the
                // bottom-left with the same 10dp margin setOrientation uses, so its translation is
                // reset to 0.
                if (currentValue == -contentWidth) {
                    mivHandleView.setEnabled(true);
                    ViewGroup.LayoutParams params = mHorizontalScrollViewDataListContainer.getLayoutParams();
                    params.width = 0;
                    params.height = 0;
                    mHorizontalScrollViewDataListContainer.setLayoutParams(params);

                    LayoutParams paramsHandleViw = new LayoutParams(LayoutParams.WRAP_CONTENT,mDataWindowItemDimension);
                    paramsHandleViw.addRule(ALIGN_PARENT_BOTTOM);
                    paramsHandleViw.addRule(ALIGN_PARENT_LEFT);
                    paramsHandleViw.setMargins(0,0,0,(int)getResources().getDimension(R.dimen.dp_10));
                    mivHandleView.setLayoutParams(paramsHandleViw);
                    mivHandleView.setTranslationX(0);
                    // 通知列表未完整显示
                    _notifyMtgListViewFullShow(false);
                }
            }
        });
        mValueAnimator.start();

    }

    // 展开内容区域垂直
    private void _expandedViewHorizontal(int duration) {
        // The list height is read before the container is resized; it sets the slide distance.
        int rvHeight = mtgDataListView.getMeasuredHeight();
        LayoutParams params = (LayoutParams)mScrollViewDataListContainer.getLayoutParams();
        params.width = mDataWindowItemDimension;
        params.height = LayoutParams.WRAP_CONTENT;
        mScrollViewDataListContainer.setLayoutParams(params);
        LayoutParams paramsHandleViw = new LayoutParams(mDataWindowItemDimension,LayoutParams.WRAP_CONTENT);
        if(mtgDataListView.getChildCount() >= 3) {
            paramsHandleViw.addRule(ALIGN_TOP, mScrollViewDataListContainer.getId());
        }else{
            paramsHandleViw.addRule(ABOVE, mScrollViewDataListContainer.getId());
        }
        paramsHandleViw.addRule(ALIGN_RIGHT, mScrollViewDataListContainer.getId());
        paramsHandleViw.addRule(ALIGN_LEFT, mScrollViewDataListContainer.getId());
        mivHandleView.setLayoutParams(paramsHandleViw);
        mivHandleView.expanded();
        final int contentHeight = rvHeight;
        // A height of 0 skips the animation and the full-show notice, as in the portrait case.
        if(contentHeight > 0){
            mivHandleView.setEnabled(false);
            // Slides up from contentHeight to 0, e.g. 1080 below its spot to its resting place.
            mValueAnimator = ValueAnimator.ofInt(contentHeight, 0);
            mValueAnimator.setDuration(duration);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    mScrollViewDataListContainer.setTranslationY(currentValue);
                    if(contentHeight >= 0) {
                        mivHandleView.setTranslationY(currentValue);
                    }
                    if (currentValue == 0) {
                        mivHandleView.setEnabled(true);
                    }
                }
            });
            mValueAnimator.start();
            boolean bShowThirdItem = false;
            if(mtgDataListView.getChildCount() >= 3){
                bShowThirdItem = true;
            }
            // 通知列表是否完整显示
            _notifyMtgListViewFullShow(bShowThirdItem);
        }
    }
    private void _collapsedViewHorizontal(int duration) {
        mivHandleView.collapsed();
        mivHandleView.setEnabled(false);
        final int rvHeight = mScrollViewDataListContainer.getMeasuredHeight();
        final int contentHeight= mtgDataListView.getMeasuredHeight();
        // Slides down from 0 to contentHeight, moving the column below its position.
        mValueAnimator = ValueAnimator.ofInt(0, contentHeight);
        mValueAnimator.setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                mScrollViewDataListContainer.setTranslationY(currentValue);
                if(currentValue <= contentHeight) {
                    mivHandleView.setTranslationY(currentValue);
                }
                // On the final frame the container shrinks to 0x0 and the handle is pinned to the
                // bottom-right with a 10dp right margin, so its translation is reset.
                if (currentValue == contentHeight) {
                    mivHandleView.setEnabled(true);
                    ViewGroup.LayoutParams params = mScrollViewDataListContainer.getLayoutParams();
                    params.width = 0;
                    params.height = 0;
                    mScrollViewDataListContainer.setLayoutParams(params);

                    LayoutParams paramsHandleViw = new LayoutParams(mDataWindowItemDimension, LayoutParams.WRAP_CONTENT);
                    paramsHandleViw.addRule(ALIGN_PARENT_BOTTOM);
                    paramsHandleViw.addRule(ALIGN_PARENT_RIGHT);
                    paramsHandleViw.setMargins(0,0,(int)getResources().getDimension(R.dimen.dp_10),0);
                    mivHandleView.setLayoutParams(paramsHandleViw);
                    mivHandleView.setTranslationY(0);
                    // 通知列表未完整显示
                    _notifyMtgListViewFullShow(false);
                }
            }
        });
        mValueAnimator.start();
    }
    // ============================================================================== 气泡显示 ============================================

    /**
     * 初始化气泡显示帮助
     */
    private void _initHelpBubble(Context context) {
        // Set up once; _updateHelpBubbleShow changes only the arrow drawable and the placement.
        mHelpBubble = new HelpBubble(context);
        mHelpBubble.setText(getResources().getString(R.string.mtgui_meeting_data_bubble_content));
        mHelpBubble.setGravity(Gravity.CENTER);
        mHelpBubble.setTextColor(getResources().getColor(R.color.white));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        mHelpBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.sp_14));
        Drawable drawable1= getResources().getDrawable(R.drawable.mtgui_data_bubble_horizontal_arrow);
        mHelpBubble.setCompoundDrawablesWithIntrinsicBounds(drawable1,null,null,null);
    }



    // 当前是否可以显示气泡
    public boolean _canShowHelpBubble() {
        // Needs four or more tiles, no user collapse and no stored "already shown" flag, e.g.
        // three tiles never show it.
        return (mtgDataListView.getChildCount() >= 4 && !mbActivCollapsed && !SharedPereferencesUtils.getHelpBubbleShowed(getContext())) ? true : false;
    }
    public void _cancelShowHelpBubble() {
        // Only a bubble that is actually showing is dismissed and the flag stored, after which
        // _canShowHelpBubble blocks it from then on.
        if(mbBubbleShowed) {
            removeView(mHelpBubble);
            mbBubbleShowed = false;
            SharedPereferencesUtils.setHelpBubbleShowed(getContext(), true);
        }
    }
    // 更新气泡的显示
    public void _updateHelpBubbleShow(int orientation) {
        // 1、当前是否可以显示气泡
        if(!_canShowHelpBubble())
        {
            // Removal here does not store the flag, so the bubble can come back once the
            // conditions hold again.
            if(mbBubbleShowed) {
                removeView(mHelpBubble);
                mbBubbleShowed = false;
            }
        }
        // 2、当前可以显示
        else {
            // Detaches first so that the addView below never finds the bubble already attached.
            removeView(mHelpBubble);
            mHelpBubble.setOrientation(orientation);
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                int marginBottom = (int)getResources().getDimension(R.dimen.dp_50);
                // Three fifths of dp_50 sets the overlap, e.g. 150px gives 90px, applied as a
                // negative bottom margin so the bubble overlaps the top of the strip.
                marginBottom = marginBottom*3/5;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                Drawable drawable1= getResources().getDrawable(R.drawable.mtgui_data_bubble_horizontal_arrow);
                mHelpBubble.setCompoundDrawablesWithIntrinsicBounds(drawable1,null,null,null);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ABOVE,mHorizontalScrollViewDataListContainer.getId());
                // The right inset is two fifths of a tile, e.g. 360 gives 144.
                params.setMargins(0,0,mDataWindowItemDimension*2/5,-marginBottom);
                addView(mHelpBubble,params);
                mbBubbleShowed = true;
            } else {
                int marginRight = (int)getResources().getDimension(R.dimen.dp_50);
                marginRight = marginRight*3/5;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                Drawable drawable1= getResources().getDrawable(R.drawable.mtgui_data_bubble_vertical_arrow);
                mHelpBubble.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.LEFT_OF,mScrollViewDataListContainer.getId());
                // Landscape mirror: the bubble sits left of the column, overlapping it by the
                // negative right margin and raised by two fifths of a tile.
                params.setMargins(0,0,-marginRight,mDataWindowItemDimension*2/5);
                addView(mHelpBubble,params);
                mbBubbleShowed = true;
            }
        }
    }

    /**
     * Optional; told about collapse and expand just before each animation starts.
     */
    private IMtgVideoListContainerStatusListener mMtgVideoListContainerStatusListener = null;
    // listview收起与展开状态监听
    public interface IMtgVideoListContainerStatusListener {
        /**
         * 多屏view收起变化的监听
         * @param collapsedView 是否收起
         */
        public void onMtgVideoListContainerCollapsedView(boolean collapsedView);
    }

    /**
     * Replaces any earlier listener; null turns the notifications off.
     */
    public void setMtgVideoListContainerStatusListener (IMtgVideoListContainerStatusListener listener) {
        mMtgVideoListContainerStatusListener = listener;
    }
}
