package tb.mtguiengine.mtgui.module.audio;

/**
 * 音频模块交互
 */
public interface IAudioModuleKit {

    /**
     * 初始化模块
     */
    void initModule();

    /**
     * 销毁模块
     */
    void destroyModule();

    /**
     * 开启音频
     */
    void startAudio();

    /**
     * 停止音频
     */
    void stopAduio();

}
