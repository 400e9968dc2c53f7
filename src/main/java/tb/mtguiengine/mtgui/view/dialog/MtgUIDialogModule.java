/*
 * Turns meeting dialog IDs into concrete prompts by passing string resources to MtgUIDialogMgr.
 * showDialog first dismisses every open dialog, the waiting-reconnect dialog included, so at most
 * one of these prompts is shown at a time. Each prompt passes a null message, so its text appears
 * in the title area. The waiting-reconnect dialog is a separate, lazily built dialog that the
 * manager does not track; _dismissAllDlg closes it separately.
 */
package tb.mtguiengine.mtgui.view.dialog;

import android.app.Activity;
import android.view.View;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;

public class MtgUIDialogModule {
    /**
     * Holds the ID-keyed dialogs; set to null by destroy.
     */
    private MtgUIDialogMgr mDialogMgr;
    /**
     * Created on first use and reused afterwards; not registered in mDialogMgr.
     */
    private MtgUIWaitingReconnectDialog mDialogWaitingReconnect;

    public MtgUIDialogModule() {
        mDialogMgr = new MtgUIDialogMgr();
    }

    /**
     * showDialog, isDlgShowing and closeDlg all go through mDialogMgr, so none of them may be
     * called after this.
     */
    public void destroy() {
        _dismissAllDlg();
        mDialogMgr = null;
    }

    public void showDialog(int dlgID, Activity context, View.OnClickListener firstListener, View.OnClickListener secondListener, Object value) {
        // Closing everything first means a new prompt always replaces whatever was on screen.
        _dismissAllDlg();

        switch (dlgID) {
            case MtgUIDialogID.DLG_ID_REQ_AUDIO_PERMISSION:
                _showReqAudioPermissionDlg(context, firstListener, secondListener);
                break;

            case MtgUIDialogID.DLG_ID_REQ_VIDEO_PERMISSION:
                _showReqVideoPermissionDlg(context, firstListener, secondListener);
                break;

            case MtgUIDialogID.DLG_ID_RECONNECT:
                _showReconnectDlg(context, firstListener, secondListener);
                break;

            case MtgUIDialogID.DLG_ID_KICKOUT:
                _showKickOutDlg(context, firstListener, secondListener);
                break;

            // One-button prompts ignore secondListener; firstListener goes on their single confirm
            // button.
            case MtgUIDialogID.DLG_ID_KICKOUT_BYHOST:
                _showKickOutByHostDlg(context, firstListener);
                break;

            case MtgUIDialogID.DLG_ID_LEAVE_MEETING:
                _showLeaveMeetingDlg(context, firstListener, secondListener);
                break;

            case MtgUIDialogID.DLG_ID_CLOSE_MEETING:
                _showCloseMeetingDlg(context, firstListener, secondListener);
                break;

            case MtgUIDialogID.DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER:
                _showCloseMeetingByHostDlg(context, firstListener);
                break;

            case MtgUIDialogID.DLG_ID_DISCONNECT_DUPLICATE_UID:
                _showDisconnectDuplicateUidDlg(context, firstListener);
                break;

            case MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION:
                _showReqAudioVideoPermissionDlg(context, firstListener);
                break;

            // An unknown ID still dismisses every open dialog but shows nothing.
            default:
                break;
        }
    }

    public boolean isDlgShowing(int dlgID) {
        return mDialogMgr.isDlgShowing(dlgID);
    }

    public void closeDlg(int dlgID) {
        mDialogMgr.closeDlg(dlgID);
    }

    /**
     * The first listener goes on the cancel (first) button and the second on the OK (second)
     * button, matching showDialog's firstListener and secondListener.
     */
    private void _showReqAudioPermissionDlg(final Activity context, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_REQ_AUDIO_PERMISSION, context, null,
                context.getResources().getString(R.string.mtgui_dialog_request_audio_permission),
                context.getResources().getString(R.string.mtgui_dialog_request_cancel),
                cancelListener,
                context.getResources().getString(R.string.mtgui_dialog_request_ok),
                confirmListener);
    }

    private void _showReqVideoPermissionDlg(final Activity context, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_REQ_VIDEO_PERMISSION, context, null,
                context.getResources().getString(R.string.mtgui_dialog_request_video_permission),
                context.getResources().getString(R.string.mtgui_dialog_request_cancel),
                cancelListener,
                context.getResources().getString(R.string.mtgui_dialog_request_ok),
                confirmListener);
    }

    private void _showReconnectDlg(Activity context, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_RECONNECT, context, null, context.getResources().getString(R.string.mtgui_dialog_try_reconnect),
                context.getResources().getString(R.string.mtgui_dialog_cancel),
                cancelListener,
                context.getResources().getString(R.string.mtgui_dialog_reconnect),
                confirmListener);
    }

    private void _showKickOutDlg(Activity context, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_KICKOUT, context, null, context.getResources().getString(R.string.mtgui_dialog_kickout_user),
                context.getResources().getString(R.string.mtgui_dialog_cancel),
                cancelListener,
                context.getResources().getString(R.string.mtgui_dialog_confirm),
                confirmListener);
    }

    /**
     * Uses the one-button string overload: the second and third buttons stay hidden.
     */
    private void _showKickOutByHostDlg(Activity context, View.OnClickListener listener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_KICKOUT_BYHOST, context, null, context.getResources().getString(R.string.mtgui_dialog_kickout_byhost),
                context.getResources().getString(R.string.mtgui_dialog_confirm), listener);
    }

    private void _showCloseMeetingByHostDlg(Activity context, View.OnClickListener listener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER, context, null, context.getResources().getString(R.string.mtgui_dialog_close_meeting_byhost_or_server),
                context.getResources().getString(R.string.mtgui_dialog_confirm), listener);
    }


    private void _showDisconnectDuplicateUidDlg(Activity context, View.OnClickListener listener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_DISCONNECT_DUPLICATE_UID, context, null, context.getResources().getString(R.string.mtgui_dialog_disconnect_duplicate_uid),
                context.getResources().getString(R.string.mtgui_dialog_confirm), listener);
    }

    private void _showLeaveMeetingDlg(final Activity context, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_LEAVE_MEETING, context, null, context.getResources().getString(R.string.mtgui_dialog_leave_meeting),
                context.getResources().getString(R.string.mtgui_dialog_cancel),
                cancelListener,
                context.getResources().getString(R.string.mtgui_dialog_confirm),
                confirmListener);
    }

    private void _showCloseMeetingDlg(final Activity context, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_CLOSE_MEETING, context, null, context.getResources().getString(R.string.mtgui_dialog_close_meeting),
                context.getResources().getString(R.string.mtgui_dialog_cancel),
                cancelListener,
                context.getResources().getString(R.string.mtgui_dialog_confirm),
                confirmListener);
    }

    private void _showReqAudioVideoPermissionDlg(final Activity context, View.OnClickListener listener) {
        mDialogMgr.showDialog(MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION, context, null,
                context.getResources().getString(R.string.mtgui_dialog_req_audio_video_device_permission),
                context.getResources().getString(R.string.mtgui_dialog_confirm),
                listener);
    }

    /**
     * The dialog keeps the Activity of the first call; later calls only swap the listener and show
     * it again.
     */
    public void showWaitingReconnectDlg(final Activity context, MtgUIWaitingReconnectDialog.IWaitingReconnectDialogListener listener){
        if (mDialogWaitingReconnect == null) {
            // Like the manager's dialogs, it uses the dark 70% opaque theme and cannot be closed
            // by back press or outside touch.
            mDialogWaitingReconnect = new MtgUIWaitingReconnectDialog(context, R.style.mtgui_custom_dialog_with_70Opaque_dark_bg);
            mDialogWaitingReconnect.setCanceledOnTouchOutside(false);
            mDialogWaitingReconnect.setCancelable(false);
        }
        mDialogWaitingReconnect.setWaitingReconnectDialogListener(listener);
        mDialogWaitingReconnect.show();
    }

    public boolean isWaittingReconnectDlgShow(){
        // Reports false before the dialog has ever been created.
        return mDialogWaitingReconnect != null ? mDialogWaitingReconnect.isShowing() : false;
    }

    public void dismissWaitingReconnectDlg() {
        // Dismisses only when showing, so calling it while hidden or never created does nothing.
        if (mDialogWaitingReconnect != null && mDialogWaitingReconnect.isShowing()) {
            mDialogWaitingReconnect.dismiss();
        }
    }

    private void _dismissAllDlg() {
        if (isWaittingReconnectDlgShow()) {
            dismissWaitingReconnectDlg();
        }
        // clear empties the manager's map before dismissing, so isDlgShowing reports false right
        // after this.
        mDialogMgr.clear();
    }
}
