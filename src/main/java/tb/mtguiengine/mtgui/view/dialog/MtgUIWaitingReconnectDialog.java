/*
 * Shows a countdown while a reconnect is pending. Showing the dialog starts a ten-second count
 * driven by delayed handler messages. It closes when the user taps cancel, when the count runs
 * out, or through any other dismissal. Each path sets a tag before dismissing, and the one dismiss
 * listener reads that tag to choose the callback, then resets state and drops the listener.
 */
package tb.mtguiengine.mtgui.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;

public class MtgUIWaitingReconnectDialog extends AlertDialog {
    /**
     * Tags read by the dismiss listener; NORMAL_Dismiss covers any close not made by cancel or
     * timeout, such as a back press.
     */
    private static final int NORMAL_Dismiss = 0;
    private static final int CANCEL_RECONNECT = 1;
    private static final int TIME_OUT_RECONNET = 2;

    private IWaitingReconnectDialogListener mWaitingReconnectDialogListener;

    private TextView mTvTime;
    private TextView mTvCancel;

    /**
     * Seconds left to show; set to 10 on each show and on each dismiss.
     */
    private int time;
    private int dismissTag;

    public MtgUIWaitingReconnectDialog(Context context) {
        super(context);
    }

    public MtgUIWaitingReconnectDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setWaitingReconnectDialogListener(IWaitingReconnectDialogListener listener){
        mWaitingReconnectDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.mtgui_custom_dialog_anim);
        setContentView(R.layout.mtgui_dialog_waiting_reconnect);

        mTvTime = findViewById(R.id.tv_waiting_reconnect_time);
        mTvCancel = findViewById(R.id.tv_waiting_reconnect_cancel);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be set before dismiss(), because onDismiss reads it to pick
                // onCancelReconnect.
                dismissTag = CANCEL_RECONNECT;
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mWaitingReconnectDialogListener != null) {
                    switch (dismissTag) {
                        case NORMAL_Dismiss:
                            mWaitingReconnectDialogListener.onNormalDismiss();
                            break;
                        case CANCEL_RECONNECT:
                            mWaitingReconnectDialogListener.onCancelReconnect();
                            break;
                        case TIME_OUT_RECONNET:
                            mWaitingReconnectDialogListener.onTimeOut();
                            break;
                    }
                }
                // The listener fires once, so it must be set again before the dialog is reshown.
                mWaitingReconnectDialogListener = null;

                time = 10;
                dismissTag = NORMAL_Dismiss;
                // Removing the pending tick stops a queued message from counting down or
                // dismissing again after the dialog has closed.
                if(mCountDownHandler.hasMessages(0)){
                    mCountDownHandler.removeMessages(0);
                }
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dismissTag = NORMAL_Dismiss;
                time = 10;
                mTvTime.setText(time + "s");
                // The first tick comes one second after show.
                mCountDownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    // Ticks once per second; dismisses the dialog as timed out once the count reaches zero.
    private Handler mCountDownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ten ticks take the display from 10s to 0s, and the eleventh tick dismisses, so the
            // timeout fires about eleven seconds after show.
            if(time == 0){
                dismissTag = TIME_OUT_RECONNET;
                dismiss();
            } else {
                time--;
                mTvTime.setText(time + "s");

                mCountDownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public interface IWaitingReconnectDialogListener {
        void onNormalDismiss();

        void onCancelReconnect();

        void onTimeOut();
    }

}
