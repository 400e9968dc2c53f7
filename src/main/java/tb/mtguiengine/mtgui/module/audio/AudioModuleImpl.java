/*
 * Each IAudioModuleKit method here has an empty body and returns at once.
 */
package tb.mtguiengine.mtgui.module.audio;

/**
 * 音频模块
 */
public class AudioModuleImpl implements IAudioModuleKit {

    @Override
    public void initModule() {

    }

    @Override
    public void destroyModule() {

    }

    @Override
    public void startAudio() {

    }

    @Override
    public void stopAduio() {

    }

}
