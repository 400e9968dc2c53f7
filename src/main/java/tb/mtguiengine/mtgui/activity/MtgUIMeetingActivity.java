/*
 * Runs a meeting screen in full screen with the display kept on. onCreate sets up the window with
 * the status bar hidden, shows a guide overlay the first time, then asks the engine module from
 * the SDK singleton to join or create a meeting using the launching intent's extras. The engine
 * calls back through the inner listener to attach the root view after joining, request an
 * orientation, show or hide the status bar, or close the activity. mbShowStatusBar holds the
 * wanted bar state, which system UI and configuration changes restore. The audio mode is set to
 * communication while the activity is started and back to normal once it stops.
 */
package tb.mtguiengine.mtgui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.MtgUISDKImpl;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.IMtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.utils.MtgUIFixInputMethodLeak;
import tb.mtguiengine.mtgui.utils.MtgUIToastUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

public class MtgUIMeetingActivity extends AppCompatActivity {

	private FrameLayout mRootView;
	private IMtgUIEngineMainModule mEngineMainModule;
	private View mGuideView;
	/**
	 * Wanted status bar state. It is false after _initView, and the visibility listener and
	 * onConfigurationChanged enforce it.
	 */
	private boolean mbShowStatusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// _initView must run first because it sets the content layout that the guide view lookup
		// and the later setParentView(mRootView) depend on.
		super.onCreate(savedInstanceState);
		_initView();
		_initGuideView();
		_initMeeting();
	}

	private void _initGuideView() {
		mGuideView = findViewById(R.id.ll_guide_view);
		// The overlay shows only while the first-launch preference is true, and onDestroy clears
		// that flag, so later launches skip it.
		mGuideView.setVisibility(SharedPereferencesUtils.getIsFirstInGuideLaunch(MtgUIMeetingActivity.this) ? View.VISIBLE : View.GONE);
		mGuideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuideView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		AudioManager audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		// onStop resets this, so the communication mode lasts only from start to stop.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AudioManager audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	private void _initView() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_mtg_ui_meeting);
		mRootView = findViewById(R.id.fl_root_view);
		// On API 21 and later the status bar colour is set to transparent; older versions use the
		// translucent status flag instead.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		_hideStatusBar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		// Restores the wanted state when the system changes it. For example, a swipe that reveals
		// the bars while mbShowStatusBar is false hides them again.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && !mbShowStatusBar) {
					_hideStatusBar();
				} else if (visibility != View.SYSTEM_UI_FLAG_VISIBLE && mbShowStatusBar) {
					_showStatusBar();
				}
			}
		});
	}

	private void _initMeeting() {
		mEngineMainModule = ((MtgUISDKImpl) MtgUISDK.getInstance()).getEngineMainModule();
		mEngineMainModule.setUIChangeListener(new MtgUIChangeListener());
		// returnCode stays 0 when neither joinConf nor createConf is true, so the activity then
		// stays open without starting a meeting.
		int returnCode = 0;
		Bundle data = getIntent().getExtras();
		// The intent must carry extras. joinConf wins when both flags are true.
		if (data.getBoolean("joinConf")) {
			returnCode = _joinMeeting(data);
		} else if (data.getBoolean("createConf")) {
			returnCode = _createMeeting(data);
		}
		// Any nonzero code from the module shows a short toast with that code and closes the
		// activity.
		if (returnCode != 0) {
			MtgUIToastUtils.showShort(getApplicationContext(), "joinmeeting,returncode:" + returnCode);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mEngineMainModule.setOrientation(getResources().getConfiguration().orientation);
		// The hidden bars are applied again after the change unless the engine asked for them to
		// be shown.
		if (!mbShowStatusBar) {
			_hideStatusBar();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPereferencesUtils.setIsFirstInGuideLaunch(MtgUIMeetingActivity.this,false);
		MtgUIFixInputMethodLeak.fixFocusedViewLeak(getApplication());
		// Detaches the root view and listener so the module obtained from the SDK singleton no
		// longer references this activity.
		mEngineMainModule.setParentView(null);
		mEngineMainModule.setUIChangeListener(null);
		mEngineMainModule = null;
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the engine module instead of finishing. The activity closes only when
		// the module calls onDestroyView.
		mEngineMainModule.onBackPressed();
	}

	private void _hideStatusBar() {
		mbShowStatusBar = false;
		// Fullscreen with immersive sticky hides the status bar while the layout extends beneath
		// it.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
	}

	private void _showStatusBar() {
		mbShowStatusBar = true;
		// Uses the same flags as _hideStatusBar minus SYSTEM_UI_FLAG_FULLSCREEN, so the bar shows
		// and the layout still extends under it.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
	}

	/**
	 * Missing string extras come back as null. The topic is passed before the password.
	 */
	private int _createMeeting(Bundle data) {
		String userName = data.getString("userName");
		String displayName = data.getString("displayName");
		String pwdUser = data.getString("meetingPwd");
		String option = data.getString("option");
		String topic = data.getString("meetingTopic");
		return mEngineMainModule.createMeeting(userName, displayName, topic, pwdUser, option);
	}

	private int _joinMeeting(Bundle data) {
		String userName = data.getString("userName");
		String displayName = data.getString("displayName");
		String pwdUser = data.getString("meetingPwd");
		String option = data.getString("option");
		String meetingConfig = data.getString("meetingConfig");
		// Read as a long, defaulting to 0 when absent. meetingConfig is passed as the first
		// argument.
		long meetingId = data.getLong("meetingID");
		return mEngineMainModule.joinMeeting(meetingConfig, userName, displayName, meetingId, pwdUser, option);
	}

	class MtgUIChangeListener implements MtgUIEngineMainModule.IMtgUIChangeListener {

		@Override
		public Activity getActivity() {
			return MtgUIMeetingActivity.this;
		}

		@Override
		public void onJoinMeetingSuccess() {
			// The meeting UI is attached to the root view only after joining succeeds, and then
			// the current orientation is pushed to the module.
			mEngineMainModule.setParentView(mRootView);
			mEngineMainModule.setOrientation(getResources().getConfiguration().orientation);
		}

		@Override
		public void onViewOrientationChange(int orientation) {
			setRequestedOrientation(orientation);
		}

		@Override
		public void onDestroyView() {
			finish();
		}

		@Override
		public void onShowStatusBar(boolean bshow) {
			if (bshow) {
				_showStatusBar();
			} else {
				_hideStatusBar();
			}
		}
	}
}
