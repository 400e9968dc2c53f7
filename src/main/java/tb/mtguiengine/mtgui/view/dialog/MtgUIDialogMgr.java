/*
 * Keeps at most one dialog per integer ID in a SparseArray and offers showDialog overloads taking
 * either texts or string resource IDs. Every overload ends in one of two builders: one uses the
 * dark 70% opaque theme and supports three buttons, the other uses the default theme with a
 * checkbox. Each builder first closes the dialog under the same ID, shows the new one as
 * non-cancelable, then registers it so isDlgShowing and closeDlg can find it.
 */
package tb.mtguiengine.mtgui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;

import tb.mtguiengine.mtgui.R;

public class MtgUIDialogMgr {
    /**
     * Maps dialog IDs to shown dialogs; entries are added after show and removed on dismiss or by
     * clear.
     */
    private SparseArray<MtgUIDialog> msparseArrayDlg = new SparseArray<>();

    public void showDialog(final int dlgID, final Context context, final CharSequence msg, final CharSequence title, final CharSequence firstText, View.OnClickListener firstListener,
                              CharSequence secText, View.OnClickListener secListener,
                              CharSequence thridText, View.OnClickListener thridListener) {
        closeDlg(dlgID);
        // Back presses and outside touches cannot close these dialogs; only a button or
        // closeDlg/clear can.
        final MtgUIDialog dlgTb = new MtgUIDialog(context, R.style.mtgui_custom_dialog_with_70Opaque_dark_bg);
        dlgTb.setCanceledOnTouchOutside(false);
        dlgTb.setTitle(title);
        dlgTb.setShowMsg(msg);
        dlgTb.setFirstBtnText(firstText, firstListener);
        dlgTb.setSecBtnText(secText, secListener);
        dlgTb.setThridBtnText(thridText, thridListener);
        dlgTb.setCancelable(false);
        dlgTb.show();
        _putDlg(dlgID, dlgTb);
    }

    /**
     * A button resource ID of 0 means "no button": it stays null, and MtgUIDialog hides it.
     */
    public void showDialog(final int dlgID, final Context context, int msg, int title, int firstText, View.OnClickListener firstListener,
                              int secText, View.OnClickListener secListener,
                              int thridText, View.OnClickListener thridListener) {
        CharSequence csFirstText = null;
        CharSequence csSecText = null;
        CharSequence csThridText = null;

        if(firstText != 0) {
            csFirstText = context.getResources().getString(firstText);
        }

        if(secText != 0) {
            csSecText = context.getResources().getString(secText);
        }

        if(thridText != 0) {
            csThridText = context.getResources().getString(thridText);
        }
        // msg and title get no zero check, so each must be a valid string resource.
        showDialog(dlgID, context, context.getResources().getString(msg), context.getResources().getString(title),
                csFirstText, firstListener, csSecText, secListener, csThridText, thridListener);
    }

    /**
     * Two-button form: passes 0 and null so the third button is hidden.
     */
    public void showDialog(final int dlgID, final Context context, int msg, int title, int firstText, View.OnClickListener firstListener,
                              int secText, View.OnClickListener secListener
                              ) {
        showDialog(dlgID, context, msg, title, firstText, firstListener, secText, secListener, 0, null);
    }

    public void showDialog(final int dlgID, final Context context, final CharSequence msg, final CharSequence title, final CharSequence firstText, View.OnClickListener firstListener,
                              CharSequence secText, View.OnClickListener secListener
                              ) {
        // Passing null for the third text hides the third button.
        showDialog(dlgID, context, msg, title, firstText, firstListener, secText, secListener, null, null);
    }


    /**
     * This overload uses the default theme instead of the dark one, and shows the checkbox when
     * asked. Like the others, it first closes a dialog shown under the same ID.
     */
    public void showDialog(final int dlgID, final Context context, final CharSequence msg, final CharSequence title, final CharSequence firstText, View.OnClickListener firstListener,
                              CharSequence secText, View.OnClickListener secListener
            , boolean bShowCheckbox, CompoundButton.OnCheckedChangeListener ckCheckedListener) {
        closeDlg(dlgID);
        final MtgUIDialog dlgTb = new MtgUIDialog(context);
        dlgTb.setCanceledOnTouchOutside(false);
        dlgTb.setTitle(title);
        dlgTb.setShowMsg(msg);
        dlgTb.setFirstBtnText(firstText, firstListener);
        dlgTb.setSecBtnText(secText, secListener);
        dlgTb.setCancelable(false);
        dlgTb.setCheckBox(bShowCheckbox, ckCheckedListener);
        dlgTb.show();
        _putDlg(dlgID, dlgTb);
    }

    /**
     * Stores the shown dialog under its ID. Removing the entry on dismiss keeps isDlgShowing
     * accurate after a button closes the dialog. The dismiss is reported later, so only the entry
     * of this very dialog is removed, not that of a newer one shown under the same ID meanwhile.
     */
    private void _putDlg(final int dlgID, final MtgUIDialog dlgTb) {
        dlgTb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (msparseArrayDlg.get(dlgID) == dlgTb) {
                    msparseArrayDlg.remove(dlgID);
                }
            }
        });
        msparseArrayDlg.put(dlgID, dlgTb);
    }

    /**
     * One-button form: the second and third buttons become 0 and are hidden.
     */
    public void showDialog(final int dlgID, final Context context, int msg, int title, int firstText, View.OnClickListener firstListener) {
        showDialog(dlgID, context, msg, title, firstText, firstListener, 0, null);
    }

    public void showDialog(final int dlgID, final Context context, String msg, String title, String firstText, View.OnClickListener firstListener) {
        showDialog(dlgID, context, msg, title, firstText, firstListener, null, null);
    }

    public void showDialog(final int dlgID, final Context context, String msg, int title, int firstText, View.OnClickListener firstListener) {
        // Mixes a literal message with resource IDs for the title and button; the title is
        // resolved before forwarding.
        showDialog(dlgID, context, msg, context.getResources().getString(title), context.getResources().getString(firstText), firstListener, null, null);
    }

    /**
     * Only dismisses; the entry is removed later by the dismiss listener, so isDlgShowing can
     * still report true until then. An unknown ID does nothing.
     */
    public void closeDlg(int dlgID) {
        MtgUIDialog dlgTb = msparseArrayDlg.get(dlgID);
        if(dlgTb != null) {
            dlgTb.dismiss();
        }
    }

    public void clear() {
        // iterate from the end so removing entries does not skip any
        for (int i = msparseArrayDlg.size() - 1; i >= 0; i--) {
            MtgUIDialog mtgUIDialog = msparseArrayDlg.valueAt(i);
            // Removing the entry before dismiss() leaves the map empty at once, and the later
            // dismiss callback finds no matching entry to remove.
            msparseArrayDlg.removeAt(i);
            mtgUIDialog.dismiss();
        }
    }

    /**
     * True from registration until the dismiss callback or clear removes the entry.
     */
    public boolean isDlgShowing(int dlgID) {
        return msparseArrayDlg.get(dlgID) != null;
    }

    /**
     * Counts registered dialogs, including ones already dismissed whose callback has not run yet.
     */
    public int getDialogListCount() {
        return msparseArrayDlg.size();
    }

}
