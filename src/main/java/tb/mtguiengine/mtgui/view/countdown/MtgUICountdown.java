/*
 * Shows a meeting countdown panel (days, hours, minutes and seconds) to the user who is the self
 * live user, and only when the meeting control parameter "countDown" is on. createView fetches the
 * meeting control interface from MtgEngine and inflates the panel hidden; setUserInfo must supply
 * the user before any start. Joining the meeting or ending a live session starts the countdown,
 * while starting a live session stops it. A single CountDownTimer drives updateCountdown each
 * second and hides the panel when it finishes.
 */
package tb.mtguiengine.mtgui.view.countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

public class MtgUICountdown {

    /**
     * Unit sizes in milliseconds; updateCountdown peels them off from the largest (DAY) to the
     * smallest (SECOND).
     */
    private static final int SECOND = 1000;     //秒 ------>毫秒
    private static final int MINUTE = 60000;    //分 ------>毫秒
    private static final int HOUR = 3600000;    //时 ------>毫秒
    private static final int DAY = 86400000;    //天 ------>毫秒

    private ViewGroup mllCountdown;
    private TextView mtvCountdownDayValue;
    private TextView mtvCountdownHourValue;
    private TextView mtvCountdownMinuteValue;
    private TextView mtvCountdownSecondValue;
    private MtgUIUser mUserInfo;
    private MtgControlKit mMtgControlKit = null;
    private CountDownTimer mCountDownTimer;

    public MtgUICountdown() {

    }

    /**
     * Going live hides the panel and cancels the timer; ending a live session runs the full start
     * checks again.
     */
    public void onLiveStart(){
       _stopCountDown();
    }

    public void onLiveStop(){
       _startCountDown();
    }

    //开始倒计时
    private void _startCountDown() {
        // Reads mUserInfo directly, so setUserInfo must have been called before onJoinMeeting or
        // onLiveStop.
        if (!mUserInfo.isSelfLiveUser()) {
            return;
        }

        boolean isShowCountDown = mMtgControlKit.findParamBool("countDown", false);
        //判断是否显示倒计时
        if (!isShowCountDown) {
            hideCountdown();
            return;
        }

        // Cancels any earlier timer so two timers never update the same views at once.
        _cancleCountdown();

        //获取倒计时时间
        int time = mMtgControlKit.countDown();
        // The value is treated as seconds, since it is multiplied by 1000 for the timer; a
        // negative value only hides the panel.
        if (time < 0) {
            _stopCountDown();
        } else if (time == 0) {
            //等于0 直接显示界面
            updateCountdown(0);
            showCountdown();
        } else {
            //设置倒计时
            mCountDownTimer = new CountDownTimer(time * 1000L, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    updateCountdown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    hideCountdown();
                }
            };
            mCountDownTimer.start();
            showCountdown();
        }
    }

    //关闭倒计时
    private void _stopCountDown() {
        //隐藏倒计时
        hideCountdown();
        //关闭倒计时
        _cancleCountdown();
    }

    private void _cancleCountdown(){
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public void showCountdown() {
        mllCountdown.setVisibility(View.VISIBLE);
    }

    public void hideCountdown() {
        mllCountdown.setVisibility(View.GONE);
    }

    /**
     * Splits milliseconds into fields with integer division and remainder; e.g. 90061000 gives 1
     * day, 1 hour, 1 minute, 1 second, shown "01 01 01 01". Leftover milliseconds under a second
     * are dropped, and 0 shows all zeros.
     */
    public void updateCountdown(long time) {
        long ms = time;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (ms >= DAY) {
            day = (int) (ms / DAY);
            ms = ms % DAY;
        }
        if (ms >= HOUR) {
            hour = (int) (ms / HOUR);
            ms = ms % HOUR;
        }
        if (ms >= MINUTE) {
            minute = (int) (ms / MINUTE);
            ms = ms % MINUTE;
        }
        if (ms >= SECOND) {
            second = (int) (ms / SECOND);
        }

        //天数超过两位展示
        if (day < 100){
            // Days below 100 are padded to two digits ("07"); 100 or more print in full ("123").
            mtvCountdownDayValue.setText(String.format("%02d", day));
        } else {
            mtvCountdownDayValue.setText(String.format("%d", day));
        }
        mtvCountdownHourValue.setText(String.format("%02d", hour));
        mtvCountdownMinuteValue.setText(String.format("%02d", minute));
        mtvCountdownSecondValue.setText(String.format("%02d", second));
    }

    /**
     * After this every view reference is null, so show, hide, update and start must not run until
     * createView is called again.
     */
    public void destroyView() {
        mllCountdown = null;
        mtvCountdownDayValue = null;
        mtvCountdownHourValue = null;
        mtvCountdownMinuteValue = null;
        mtvCountdownSecondValue = null;
        mUserInfo = null;
        mMtgControlKit = null;

        _cancleCountdown();
    }

    public void createView(Context context, ViewGroup parent) {
        mMtgControlKit = (MtgControlKit)MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
        _initCountdown(context, parent);
    }

    private void _initCountdown(Context context, ViewGroup parent) {
        // Inflated without attaching so the panel can be added explicitly, then hidden until a
        // countdown starts.
        mllCountdown = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_countdown, parent, false);
        mtvCountdownDayValue = mllCountdown.findViewById(R.id.tv_day);
        mtvCountdownHourValue = mllCountdown.findViewById(R.id.tv_hour);
        mtvCountdownMinuteValue = mllCountdown.findViewById(R.id.tv_minute);
        mtvCountdownSecondValue = mllCountdown.findViewById(R.id.tv_second);
        parent.addView(mllCountdown);
        mllCountdown.setVisibility(View.GONE);
    }

    public void onJoinMeeting() {
        _startCountDown();
    }

    public void onLeaveMeeting() {
        _cancleCountdown();
    }

    public void setUserInfo(MtgUIUser userInfo) {
        mUserInfo = userInfo;
    }
}
