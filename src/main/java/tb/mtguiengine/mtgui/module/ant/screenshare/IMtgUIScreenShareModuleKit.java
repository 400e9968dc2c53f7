/*
 * Sets out the contract for a screen-share module. The module takes engine screen-share events as
 * an IMtgScreenShareEvHandler subclass and zoom changes as a data-frame listener, and it reports
 * its views through IScreenShareListener. Callers set it up with initModule and release it with
 * unInitModule.
 */
package tb.mtguiengine.mtgui.module.ant.screenshare;

import android.content.Context;

import tb.mtgengine.mtg.IMtgScreenShareEvHandler;
import tb.mtguiengine.mtgui.module.ant.listener.IMtgUIAntViewChangeListener;
import tb.mtguiengine.mtgui.module.video.IMtgVideoModuleKit;

public abstract class IMtgUIScreenShareModuleKit extends IMtgScreenShareEvHandler implements IMtgVideoModuleKit.IMtgUIOnDataFrameChangeListener {

    /**
     * 初始化模块
     *
     * @param context
     */
    public abstract void initModule(Context context);

    /**
     * 反初始化
     */
    public abstract void unInitModule();

    /**
     * 设置辅流接口订阅状态监听器
     *
     * @param listener
     */
    public abstract void setScreenShareListener(IScreenShareListener listener);

    /**
     * 离开会议
     */
    public abstract void onLeaveMeeting();

    /**
     * Adds nothing to the view callbacks. The owner implements it to receive the share view.
     */
    public interface IScreenShareListener extends IMtgUIAntViewChangeListener {

    }
}
