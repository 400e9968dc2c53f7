/*
 * Shows, closes and checks dialogs identified by integer IDs.
 */
package tb.mtguiengine.mtgui.listener;

public interface IMtgUIDialogShowListener {
    void closeDialog(int nDialogID);
    void showDialog(int nDialogID, Object data);
    boolean isDialogShow(int nDialogID);
}
