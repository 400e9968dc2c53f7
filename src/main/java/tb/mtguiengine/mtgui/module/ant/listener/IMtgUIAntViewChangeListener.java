package tb.mtguiengine.mtgui.module.ant.listener;

import android.view.View;

/**
 * Screen share calls these with dataId 0 and dataType 1.
 */
public interface IMtgUIAntViewChangeListener {

    /**
     * 添加视图
     *
     * @param view   view
     * @param uid
     * @param dataId
     * @param dataType
     */
    void addView(View view, int uid, int dataId, int dataType);

    /**
     * 移除视图
     *
     * @param view   view
     * @param uid
     * @param dataId
     * @param dataType
     */
    void removeView(View view, int uid, int dataId, int dataType);
}
