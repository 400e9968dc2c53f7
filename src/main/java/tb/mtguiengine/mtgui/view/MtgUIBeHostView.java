/*
 * Shows a password prompt that lets the local user claim the host role. Pressing Done sends the
 * trimmed, non-empty password to the control kit through checkHostPwd. The answer comes back
 * through onCheckHostPwdResult: 0 makes the user host, and any other value shows a tip and clears
 * the field. onModifyHost closes the prompt once the user is host. createView builds the field and
 * the handler, so it must run before onShow. onShow opens the keyboard, and onDismiss and
 * destroyView hide it.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

public class MtgUIBeHostView extends MtgUIBasePopupContent {

    private EditText mEtPresenterPassword;
    private Handler mShowSoftInputHandler;

    /**
     * Results that arrive while the prompt is hidden are dropped. Only 0 goes on to request host
     * for the user's own uid.
     */
    public void onCheckHostPwdResult(int result) {
        if (!isHidden()) {
            if (result == 0) {
                mMtgControlKit.setHost(mUserInfo.getUid());
            } else {
                MtgUICustomToastUtils.showCustomTipsWithAnchor(mContext, R.string.mtgui_tips_password_error, mEtPresenterPassword);
                mEtPresenterPassword.setText("");
            }
        }
    }

    /**
     * Both uids are ignored. isSelfHost decides, so any host change seen while the prompt is shown
     * closes it if the local user is now host.
     */
    public void onModifyHost(int oldUid, int newUid) {
        if (!isHidden()) {
            if (mMtgControlKit.isSelfHost()) {
                dismiss();
            }
        }
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_meeting_be_host, parent, false);

        mEtPresenterPassword = view.findViewById(R.id.et_meeting_presenter_password);
        mEtPresenterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions, and Done with blank or whitespace-only text, return false
                // and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String hostPwd = mEtPresenterPassword.getText().toString().trim();
                    if (!TextUtils.isEmpty(hostPwd)) {
                        mMtgControlKit.checkHostPwd(hostPwd);
                        return true;
                    }
                }
                return false;
            }
        });

        // A no-argument Handler binds to the looper of the thread that calls createView.
        mShowSoftInputHandler = new Handler();
        return view;
    }

    @Override
    public void onShow() {
        mEtPresenterPassword.setText("");
        mEtPresenterPassword.setFocusable(true);
        mEtPresenterPassword.setFocusableInTouchMode(true);
        mEtPresenterPassword.requestFocus();
        // The keyboard request runs as a later message on that looper, after the focus request
        // above, not inline.
        mShowSoftInputHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtPresenterPassword, 0);
            }
        });

    }

    @Override
    protected void onDismiss() {
        mEtPresenterPassword.clearFocus();

        InputMethodManager imm = (InputMethodManager) mEtPresenterPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtPresenterPassword.getWindowToken(), 0);
    }

    @Override
    public void setOrientation(int orientation) {
        if (mRootView != null && mRootView.getParent() != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            } else {

            }
        }
    }

    @Override
    public void destroyView() {
        super.destroyView();
        // With mContext cleared, the keyboard is hidden below through the field's own context.
        mContext = null;

        if (mEtPresenterPassword != null) {
            InputMethodManager imm = (InputMethodManager) mEtPresenterPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtPresenterPassword.getWindowToken(), 0);
        }

        // Dropping the pending show-keyboard runnable keeps it from running after teardown, when
        // it would read the cleared mContext.
        if (mShowSoftInputHandler != null) {
            mShowSoftInputHandler.removeCallbacksAndMessages(null);
        }
    }
}
