/*
 * Click IDs for toolbar buttons and popup menu items, reported through onViewClick with optional
 * data.
 */
package tb.mtguiengine.mtgui.listener;

public  interface IMtgUIViewClickListener {
	int TOOLBAR_USERLIST = 0;
	int TOOLBAR_SETTING = 1;
	int TOOLBAR_MORE = 2;
	int TOOLBAR_Exit = 3;
	int TOOLBAR_VIDEO = 4;
	int TOOLBAR_AUDIO = 5;
	int POPUP_MORE_INFORMATION = 6;
	int POPUP_MORE_BE_HOST = 7;
	int POPUP_MORE_SHARE = 8;
	void onViewClick(int viewID, Object data);
}
