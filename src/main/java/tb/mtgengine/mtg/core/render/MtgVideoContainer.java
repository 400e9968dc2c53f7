/*
 * Hosts one WebRTC SurfaceViewRenderer as child 0. In render mode 1 it sizes that child to the
 * video's aspect ratio and centres it; in any other mode the child fills the container. Each
 * frame-resolution callback stores the video size, adjusted for rotation, then sends a message to
 * mHandler, which calls requestLayout on the thread whose looper created the view. init must be
 * given an EGL context before any size is known, and release drops a pending relayout.
 */
package tb.mtgengine.mtg.core.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * 视频窗口，如果渲染模式是按比例模式，可自适应视频窗口大小，保持原始比例
 **/
public class MtgVideoContainer extends FrameLayout {
	/**内部渲染 view*/
	public SurfaceViewRenderer surfaceView;

	/**主线程句柄*/
	Handler mHandler = new Handler(new Handler.Callback() {
		/**
		 * {@inheritDoc}
		 * */
		@Override
		public boolean handleMessage(Message msg) {
			// Only the resize message triggers a relayout; returning false lets the Handler's own
			// handling still run.
			if (handler_what == msg.what) {
				requestLayout();
			}
			return false;
		}
	});

	/**原始视频宽度*/
	int mImageWidth = 0;
	/**原始视频高度*/
	int mImageHeight = 0;
	/**渲染模式*/
	int mRenderMode = 3;

	/**
	 * 构造函数
	 * @param context 应用Context
	 */
	public MtgVideoContainer(Context context) {
		this(context,null,0);
	}

	/**
	 * 构造函数
	 * @param context 应用Context
	 * @param attrs 属性集
	 */
	public MtgVideoContainer(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	/**
	 * 构造函数
	 * @param context 应用Context
	 * @param attrs 属性集
	 * @param defStyle 样式
	 */
	public MtgVideoContainer(Context context, AttributeSet attrs, int defStyle) {
		// The child is added with 0×0 layout params, but onMeasure re-measures it explicitly once
		// a video size and container size are known.
		super(context, attrs, defStyle);
		//创建view对象
		surfaceView = new SurfaceViewRenderer(context);
		//添加view到自身
		super.addView(surfaceView, 0, 0);
	}

	/**
	 * 初始化
	 */
	public void init(EglBase.Context eglContext) {
		surfaceView.init(eglContext,new RendererCommon.RendererEvents() {
			@Override
			public void onFirstFrameRendered() {

			}

			@Override
			public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
				//得到比例系数
				if (90 == rotation || 270 == rotation) {
					// A 90 or 270 degree rotation swaps the dimensions so the stored size matches
					// what is shown, e.g. 640×480 at 90 is stored as 480×640.
					mImageWidth = videoHeight;
					mImageHeight = videoWidth;
				} else {
					mImageWidth = videoWidth;
					mImageHeight = videoHeight;
				}
				//调整大小（为了保持原始的比例）
				mHandler.sendEmptyMessage(handler_what);
			}
		});
	}

	/**
	 * 释放资源
	 * */
	public void release() {
		//移除消息
		mHandler.removeMessages(handler_what);
	}

	/**
	 * 设置视图渲染模式
	 *
	 * @param renderMode
	 *            视频视图模式：<br>
	 *            1 保持长宽比例：根据比例画面可能会有黑边<br>
	 *            其他 填充自身大小<br>
	 */
	public void setRenderMode(int renderMode) {
		// Relayout happens only on an actual mode change, so repeated calls with the same mode
		// cost nothing.
		if (mRenderMode != renderMode) {
			mRenderMode = renderMode;
			requestLayout();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//获取视图大小和模式
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		//判断
		if ((0 == heightSize) || (0 == widthSize) || (0 == mImageWidth) || (0 == mImageHeight)) {
			// Until both a container size and a video size exist, the child keeps the size that
			// super.onMeasure gave it.
			return;	//结束
		}
		if (0 == getChildCount()) {
			return;	//结束
		}
		//判断
		if (1 == mRenderMode) {//按比例
			//计算比例
			final float imageAspectRatio = (float) mImageWidth / mImageHeight;
			//计算矩阵大小
			int finalWidth = 0;
			int finalHeight = 0;
			// A video narrower than the container is fitted to its height: a 640×480 video (1.333)
			// in a 1000×500 container (2.0) gets height 500 and width 666. Otherwise it is fitted
			// to the width: a 1920×1080 video in a 400×400 container gets 400×225.
			if (imageAspectRatio < (float) widthSize / heightSize) {
				finalHeight = heightSize;
				finalWidth = (int) (heightSize * imageAspectRatio);
			} else {
				finalWidth = widthSize;
				finalHeight = (int) (widthSize / imageAspectRatio);
			}
			//获取渲染的view
			View viewRender = getChildAt(0);
			//调整view矩阵大小
			viewRender.measure(MeasureSpec.EXACTLY + finalWidth, MeasureSpec.EXACTLY + finalHeight);
		} else {//填充或者其他
			//获取渲染的view
			View viewRender = getChildAt(0);
			//调整为自身大小
			viewRender.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//获取自身大小
		final int width = right - left;
		final int height = bottom - top;
		//判断
		if ((0 == width) || (0 == height) || (0 == mImageWidth) || (0 == mImageHeight)) {
			return;	//结束
		}
		if (0 == getChildCount()) {
			return;	//结束
		}
		//判断
		if (1 == mRenderMode) {//按比例
			//获取渲染的view
			final View viewRender = getChildAt(0);
			//获取render大小
			final int viewWidth = viewRender.getMeasuredWidth();
			// The fitted child is centred. With a width of 1000 and a child 666 wide, left =
			// (1000-666)/2 = 167, so black bars of about 167 px sit on each side.
			final int viewHeight = viewRender.getMeasuredHeight();
			//按照自身大小进行平移
			viewRender.layout((width - viewWidth) / 2, (height - viewHeight) / 2, (width - viewWidth) / 2 + viewWidth, (height - viewHeight) / 2 + viewHeight);
		} else {//填充或者其他
			//获取渲染的view
			final View viewRender = getChildAt(0);
			// In fill mode the child sits at the origin at the size it was measured to, which is
			// the container's own spec.
			viewRender.layout(0, 0, viewRender.getMeasuredWidth(), viewRender.getMeasuredHeight());
		}
	}

	/**消息ID*/
	private static final int handler_what = 0x0001;
}
