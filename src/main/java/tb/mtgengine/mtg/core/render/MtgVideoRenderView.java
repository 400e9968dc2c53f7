package tb.mtgengine.mtg.core.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 视频渲染类
 */
public class MtgVideoRenderView extends FrameLayout implements SurfaceHolder.Callback {

	/**渲染信息*/
	public class MtgRenderInfo {
		/**渲染uid*/
		public int uid;
		/**渲染对象*/
		public long render;
		/**渲染模式*/
		public int renderMode;
		/**渲染码流序号*/
		public int channelID;
		/**是否是主路数据*/
		public boolean mainStream;
		/**是否输入渲染原始数据*/
		public boolean inputRenderData;
		/**
		 * 构造函数
		 * */
		public MtgRenderInfo() {
			// Defaults: render mode 1, all ids zero, and no native render handle yet.
			uid = 0;
			render = 0L;
			renderMode = 1;
			channelID = 0;
			mainStream = false;
			inputRenderData = false;
		}
	}

	/**
	 * 构造函数
	 * @param context 应用上下文
	 */
	public MtgVideoRenderView(Context context) {
		super(context);
	}

	/**
	 * 回调
	 * @param surfaceHolder 结构体
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		//设置标记
		mbCreated 	= true;
		//记录holder
		mSurfaceHolder = surfaceHolder;
		//开始播放
		_startPlay();
		//判断
		if (mbIsEnabled && (null != mVideoSurfaceViewListener)) {
			//通知创建
			mVideoSurfaceViewListener.IVideoPlayerSurfaceViewListener_OnSurfaceViewCreated(mMtgRenderInfo);
		}
	}

	/**
	 * 回调
	 * @param surfaceHolder 结构体
	 * @param format 类型
	 * @param width 宽度
	 * @param height 高度
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		//记录holder
		mSurfaceHolder = surfaceHolder;
		//通知窗口大小改变
		if (mbIsEnabled && (null != mVideoPlayListener)) {
			// Sent whenever playback is enabled, even before playback has started.
			mVideoPlayListener.IVideoPlayListener_OnMediaUpdateRenderWindow(mSurfaceHolder.getSurface(), mMtgRenderInfo);
		}
	}

	/**
	 * 回调
	 * @param surfaceHolder 结构体
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		//记录holder
		mSurfaceHolder = surfaceHolder;
		//停止播放
		_stopPlay();
		//设置标记
		mbCreated = false;
		//判断
		if (null != mVideoSurfaceViewListener) {
			//通知销毁
			mVideoSurfaceViewListener.IVideoPlayerSurfaceViewListener_OnSurfaceViewDestroyed(mMtgRenderInfo);
		}
	}

	/**
	 * 获取创建状态
	 * @return 是否创建
	 */
	public boolean isSurfaceCreate() {
		// True only between surfaceCreated and surfaceDestroyed, not from view construction.
		return mbCreated;
	}

	/**
	 * 设置SurfaceView监听对象
	 * @param listener 监听对象实例
	 */
	public void setVideoPlayerSurfaceViewListener(IVideoRenderSurfaceViewListener listener) {
		mVideoSurfaceViewListener = listener;
	}

	/**
	 * 设置播放控制对象
	 * @param listener 播放控制实例
	 */
	public void setVideoPlayListener(IVideoRenderPlayListener listener) {
		mVideoPlayListener = listener;
	}

	/**
	 * 开始播放
	 * @param isOnTop 是否置顶
	 * @return 参见错误码定义
	 */
	public int startPlay(boolean isOnTop) {
		//判断
		if (null == msurfaceView) {
			//创建
			msurfaceView = new SurfaceView(getContext());
			//创建回调
			msurfaceView.getHolder().addCallback(this);
			//创建参数
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			//判断是否需要置顶
			if (isOnTop) {
				// Media overlay order must be set before the SurfaceView is attached, which is why
				// it comes before addView.
				msurfaceView.setZOrderMediaOverlay(true);
			}
			//添加
			addView(msurfaceView, lp);
		}
		//设置标记
		mbIsEnabled = true;
		//开始播放
		return _startPlay();
	}

	/**
	 * 停止播放
	 *
	 * @return 0表示成功，其他表示错误。 参见错误码定义
	 */
	public int stopPlay() {
		//停止播放
		int nRet = _stopPlay();
		//回收view资源
		if (null != msurfaceView) {
			//移除所有view
			removeAllViews();
			//回收
			msurfaceView = null;
		}
		//记录标记
		mbIsEnabled = false;
		// The stop callback ran before removeAllViews, so it still got the live surface. Removing
		// the SurfaceView then triggers surfaceDestroyed, whose own stop attempt finds playback
		// already off.
		return nRet;
	}

	/**
	 * 获取渲染对象
	 * @return 渲染对象
	 */
	public long getRender() {
		return mMtgRenderInfo.render;
	}

	/**
	 * 获取id
	 * @return 用户id
	 */
	public int getUid() {
		return mMtgRenderInfo.uid;
	}

	/**
	 * 设置用户ID
	 * @param uid 用户ID
	 */
	public void setUid(int uid) {
		// Every callback receives this same info object, so listeners see later changes to it.
		mMtgRenderInfo.uid = uid;
	}

	/**
	 * 设置主路
	 * @param mainStream true：主路；false：辅路
	 */
	public void setMainStream(boolean mainStream) {
		mMtgRenderInfo.mainStream = mainStream;
	}

	/**
	 * 返回是否是主路
	 * @return true：主路；false：辅路
	 */
	public boolean getMainStream() {
		return mMtgRenderInfo.mainStream;
	}

	/**
	 * 设置视频视图模式
	 * @param mode 视频视图模式
	 */
	public void setRenderMode(int mode) {
		// While playing on a created surface, the new mode is pushed at once. Otherwise it is
		// carried by mMtgRenderInfo into the next start callback.
		mMtgRenderInfo.renderMode = mode;
		//判断
		if (mbIsPlay && mbCreated && null != mVideoPlayListener) {
			mVideoPlayListener.IVideoPlayListener_OnMediaUpdateRenderWindow(mSurfaceHolder.getSurface(), mMtgRenderInfo);
		}
	}

	/**
	 * 返回当前视频的视图模式
	 * @return 视频视图模式
	 */
	public int getRenderMode() {
		return mMtgRenderInfo.renderMode;
	}

	/**
	 * 设置是否输入render数据
	 * */
	public void setInputRenderData(boolean inputRenderData) {
		mMtgRenderInfo.inputRenderData = inputRenderData;
	}

	/**
	 * 是否输入render数据
	 *
	 * @return true or false。
	 * */
	public boolean isInputRenderData() {
		return mMtgRenderInfo.inputRenderData;
	}

	/**
	 * 是否播放
	 * @return 是否播放
	 */
	public boolean isPlay() {
		return mbIsPlay;
	}

	/**内部，开始播放*/
	private int _startPlay() {
		//默认
		int nRet = 0;
		//判断
		if ((null == mSurfaceHolder) || (null == mSurfaceHolder.getSurface())) {
			// Checks run in a fixed order and the first failure wins. Codes are 6 (no usable
			// surface), 7 (startPlay not called), 5 (surface not created) and 2 (already playing).
			// Playback starts on whichever comes last, startPlay() or surfaceCreated().
			nRet = 6;	//holder无效
		} else if (!mbIsEnabled) {
			nRet = 7;	//未允许
		} else if (!mbCreated) {
			nRet = 5;	//未创建
		} else if (mbIsPlay) {
			nRet = 2;	//已在播放
		} else {
			//判断
			if (null != mVideoPlayListener) {
				//开始播放
				mVideoPlayListener.IVideoPlayListener_OnMediaStartPlayVideo(mSurfaceHolder.getSurface(), mMtgRenderInfo);
			}
			//设置标记
			mbIsPlay = true;
		}
		return nRet;
	}

	/**内部，停止播放*/
	private int _stopPlay() {
		//默认
		int nRet = 0;
		//判断
		if (!mbCreated) {
			// After surfaceDestroyed this returns 5, not 3, because the created flag is checked
			// first.
			nRet = 5;	//未创建
		} else if (!mbIsPlay) {
			nRet = 3;	//未在播放
		} else {
			//判断
			if (null != mVideoPlayListener) {
				//停止播放
				mVideoPlayListener.IVideoPlayListener_OnMediaStopPlayVideo(mSurfaceHolder.getSurface(), mMtgRenderInfo);
			}
			//设置标记
			mbIsPlay = false;
		}
		return nRet;
	}

	/**视频渲染SurfaceViewHolder监听接口*/
	public interface IVideoRenderSurfaceViewListener {
		/**
		 * 创建
		 *
		 * @param mtgRenderInfo 渲染信息
		 * */
		void IVideoPlayerSurfaceViewListener_OnSurfaceViewCreated(MtgVideoRenderView.MtgRenderInfo mtgRenderInfo);
		/**
		 * 销毁
		 *
		 * @param mtgRenderInfo 渲染信息
		 * */
		void IVideoPlayerSurfaceViewListener_OnSurfaceViewDestroyed(MtgVideoRenderView.MtgRenderInfo mtgRenderInfo);
	}

	/**视频渲染SurfaceView播放监听接口*/
	public interface IVideoRenderPlayListener {
		/**
		 * 回调：开始播放当前视频
		 *
		 * @param surface surface实例
		 * @param mtgRenderInfo 渲染信息
		 * */
		void IVideoPlayListener_OnMediaStartPlayVideo(Surface surface, MtgVideoRenderView.MtgRenderInfo mtgRenderInfo);
		/**
		 * 回调：停止播放当前视频
		 *
		 * @param surface surface实例
		 * @param mtgRenderInfo 渲染信息
		 * */
		void IVideoPlayListener_OnMediaStopPlayVideo(Surface surface, MtgVideoRenderView.MtgRenderInfo mtgRenderInfo);
		/**
		 * 回调：当前视频窗口刷新
		 *
		 * @param surface surface实例
		 * @param mtgRenderInfo 渲染信息
		 * */
		void IVideoPlayListener_OnMediaUpdateRenderWindow(Surface surface, MtgVideoRenderView.MtgRenderInfo mtgRenderInfo);
	}

	/**内部渲染view*/
	private SurfaceView msurfaceView = null;
	/**holder对象*/
	private SurfaceHolder mSurfaceHolder = null;
	/**是否完成创建*/
	private boolean mbCreated = false;
	/**是否允许*/
	private boolean mbIsEnabled = false;
	/**渲染信息*/
	private MtgRenderInfo mMtgRenderInfo = new MtgRenderInfo();

	/**播放控制回调对象*/
	private IVideoRenderPlayListener mVideoPlayListener = null;
	/**视图回调对象*/
	private IVideoRenderSurfaceViewListener mVideoSurfaceViewListener = null;

	/**是否在播放数据*/
	private boolean mbIsPlay = false;
}
