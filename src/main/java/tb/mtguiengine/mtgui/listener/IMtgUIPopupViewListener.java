package tb.mtguiengine.mtgui.listener;

import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * Asks for the given content to be shown in the second popup.
 */
public interface IMtgUIPopupViewListener {
	void onPopupViewShow(MtgUIBasePopupContent popupContent);
}
