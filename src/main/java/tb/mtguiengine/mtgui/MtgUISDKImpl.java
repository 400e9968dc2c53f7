/*
 * Implements the facade by delegating to a single engine module, which is created in initUISDK and
 * dropped in unInitUISDK or after a failed init. Every call except version needs a successful
 * initUISDK first and throws IllegalStateException otherwise. joinMeeting does not call the module
 * to join; it starts MtgUIMeetingActivity with the parameters in a Bundle. The stored application
 * context is used only for that launch.
 */
package tb.mtguiengine.mtgui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.module.IMtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;

public class MtgUISDKImpl extends MtgUISDK {

    /**
     * Non-null only after a successful initUISDK and before unInitUISDK; the null check on it
     * guards the other calls.
     */
    private IMtgUIEngineMainModule mEngineMainModule;
    private boolean mbIsInit;
    /**
     * Set before initialize runs and never cleared, including by unInitUISDK.
     */
    private Context mContext;

    public MtgUISDKImpl(){
    };

    @Override
    public String version(Context context) {
        return null;
    }

    //must be ApplicationContext
    @Override
    public int initUISDK(Context context, String strAppKey){

        // This check comes before argument validation, so a repeat call with a null context
        // returns 8 instead of throwing.
        if (mbIsInit){
            return MtgErrorType.kErrorAlreadyInitialized; // already initialized
        }
        if (context == null)
            throw  new  IllegalArgumentException("context can not be null");
        // An Activity passes the null check but fails here, because isInstance tests the runtime
        // class of the object passed in.
        if(!Application.class.isInstance(context))
            throw  new  IllegalArgumentException("initUISDK ,context should use ApplicationContext");

        // After a failed initialize the module was set to null, so a retry builds a new one
        // instead of reusing the failed one.
        if (mEngineMainModule == null)
            mEngineMainModule = new MtgUIEngineMainModule();
        // Only a zero result counts as initialised; after a failure the module is dropped, so a
        // repeat call retries and other calls fail on the null module check.
        mContext = context;
        int ret = mEngineMainModule.initialize(context, strAppKey);
        mbIsInit = ret == 0;
        if (!mbIsInit)
            mEngineMainModule = null;
        return ret;
    }

    @Override
    public int unInitUISDK(){
        // kErrorInvalidState: not initialised. Otherwise returns 0.
        // mContext is kept, so later calls fail on the null module check.
        if (!mbIsInit)
            return MtgErrorType.kErrorInvalidState;
        // The flag is cleared before unInitialize runs, so a second unInitUISDK returns 6 even if
        // the first one is still in progress.
        mbIsInit = false;
        mEngineMainModule.unInitialize();
        mEngineMainModule = null;
        return 0;
    }

    @Override
    public void joinMeeting(String meetingConfig, String userName, String displayName, long meetingID, String meetingPwd, String option){

        if(mEngineMainModule == null)
            throw new IllegalStateException("You must initUISDK first");

        // When a conference is already in progress the call does nothing, with no exception and no
        // return code.
        if (!mEngineMainModule.isInConf()) {
            Intent i = new Intent(mContext, MtgUIMeetingActivity.class);
            // NEW_TASK is needed because the launch goes through an Application context rather
            // than an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putBoolean("joinConf", true);
            b.putString("meetingConfig", meetingConfig);
            b.putString("userName", userName);
            b.putString("displayName", displayName);
            b.putLong("meetingID", meetingID);
            b.putString("meetingPwd", meetingPwd);
            b.putString("option", option);
            i.putExtras(b);
            mContext.startActivity(i);
        }
    }

    @Override
    public int leaveMeeting() {

        if(mEngineMainModule == null)
            throw new IllegalStateException("You must initUISDK first");

        // The module's result code is returned unchanged.
        return mEngineMainModule.leaveMeeting();
    }

    @Override
    public int closeMeeting() {

        if(mEngineMainModule == null)
            throw new IllegalStateException("You must initUISDK first");

        return mEngineMainModule.closeMeeting();
    }

    @Override
    public int setOption(int eOptionType, Object OptionData){
        if(mEngineMainModule == null)
            throw new IllegalStateException("You must createUISDK first");
        if(mContext == null)
            throw new IllegalStateException("You must initUISDK first");
        return mEngineMainModule.setOption(eOptionType, OptionData);
    }

    @Override
    public String getErrorMsg(long eErrorCode){
        if(mEngineMainModule == null)
            throw new IllegalStateException("You must createUISDK first");
        if(mContext == null)
            throw new IllegalStateException("You must initUISDK first");
        return mEngineMainModule.getErrorMsg(eErrorCode);
    }

    @Override
    public void setMeetingListener(IMtgUIMeetingListener listener) {
        // The listener is stored on the module, so after unInitUISDK followed by initUISDK a new
        // module exists and the listener must be set again.
        if(mEngineMainModule == null)
            throw new IllegalStateException("You must createUISDK first");
        mEngineMainModule.setMeetingListener(listener);
    }

    /**
     * Returns null before a successful initUISDK and after unInitUISDK.
     */
    public IMtgUIEngineMainModule getEngineMainModule(){
        return mEngineMainModule;
    }
}
