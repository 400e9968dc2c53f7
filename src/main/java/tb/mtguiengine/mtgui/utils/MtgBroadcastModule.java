/*
 * Registers, unregisters and sends broadcasts through one stored Context, either system-wide or
 * in-process through LocalBroadcastManager. Each registration wraps an IBroadcastModuleReceiver
 * callback in an anonymous BroadcastReceiver that forwards onReceive. It records the pair in
 * mReceivers keyed by action, so later calls can unregister by action alone. The phone-state and
 * connectivity methods are shortcuts for fixed system actions. One instance comes from
 * getBroadCastInstance, which keeps the Context passed on the first call.
 */
package tb.mtguiengine.mtgui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public final class MtgBroadcastModule {

    /**
     * Set once by the private constructor and used by every register, unregister and send call.
     */
    private Context mContext;

    /**
     * One entry per action, holding the wrapper that must be handed back to unregister; global and
     * local registrations share this map.
     */
    private final HashMap<String, BroadcastInfo> mReceivers = new HashMap<>();

    /**
     * Null until the first getBroadCastInstance call creates the instance.
     */
    static MtgBroadcastModule msBroadcastInstance = null;

    /**
     * Calling again swaps in the new callback, because registerReceiver first drops whatever was
     * stored for this action.
     */
    public void registerPhoneStateReceiver(IBroadcastModuleReceiver receiver){
        registerReceiver(receiver, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    /**
     * Does nothing if no receiver is stored for the phone-state action.
     */
    public void unregisterPhoneStateReceiver(){
        unregisterReceiver(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    public void registerConnectivityReceiver(IBroadcastModuleReceiver receiver){
        registerReceiver(receiver, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void unregisterConnectivityReceiver(){
        unregisterReceiver(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /***
     * 注册一个广播接收器
     * @param receiver 广播的接收回调
     * @param action 要监听的广播Action
     */
    public void registerReceiver(final IBroadcastModuleReceiver receiver, String action){

        // 定义一个广播接收对象
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null callback is accepted; matching broadcasts then arrive and are ignored.
                if(receiver != null){
                    receiver.onReceive(context, intent);
                }
            }
        };

        // 创建需要监听的广播事件filter
        IntentFilter filter = new IntentFilter();
        // Only this one action is matched, which is what lets the action double as the map key.
        filter.addAction(action);

        // Stored under the action so unregisterReceiver(action) can find the wrapper later; one
        // registered before for the action is unregistered first.
        unregisterReceiver(action);
        mReceivers.put(action, new BroadcastInfo(receiver, broadcastReceiver));

        // 注册广播
        mContext.registerReceiver(broadcastReceiver, filter);

    }

    /***
     * 反注册一个广播接收器
     * @param action 要反注册的广播的接收器的Action
     */
    public void unregisterReceiver(String action){
        // Removing before unregistering means a second call for the same action finds nothing and
        // skips Context.unregisterReceiver, which throws IllegalArgumentException for a receiver
        // that is not registered.
        BroadcastInfo info = mReceivers.remove(action);
        if(info != null){
            BroadcastReceiver receiver = info.receiver;
            if(receiver != null){
                mContext.unregisterReceiver(receiver);
            }
        }
    }

    /***
     * 发送广播
     * @param intent 要发送的广播
     */
    public void sendBroadcast(Intent intent)
    {
        // Reaches all matching registered receivers, not only the in-process ones that
        // sendLocalBroadcast reaches.
        mContext.sendBroadcast(intent);
    }
    /***
     * 发送广播
     * @param intent 要发送的广播
     * @param receiverPermission 要广播的权限
     */
    public void sendBroadcast(Intent intent,@Nullable String receiverPermission){
        mContext.sendBroadcast(intent, receiverPermission);
    }
    /***
     * 发送广播
     * @param intent 要发送的广播
     */
    public void sendOrderedBroadcast(Intent intent, @Nullable String receiverPermission){
        // Receivers get the intent one at a time in priority order.
        mContext.sendOrderedBroadcast(intent, receiverPermission);
    }

    /***
     * 注册一个本地广播接收器
     * @param receiver 广播的接收回调
     * @param action 要监听的广播Action
     */
    public void registerLocalReceiver(final IBroadcastModuleReceiver receiver, String action){

        // 定义一个广播接收对象
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(receiver != null){
                    receiver.onReceive(context, intent);
                }
            }
        };

        // Same key scheme as registerReceiver, so unregisterLocalReceiver can find the wrapper by
        // action.
        mReceivers.put(action, new BroadcastInfo(receiver, broadcastReceiver));

        // 创建需要监听的广播事件filter
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);

        // 注册本地广播
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, filter);

    }

    /***
     * 反注册本地广播
     * @param filter 要反注册的广播对应的的filter
     */
    public void unregisterLocalReceiver(IntentFilter filter){
        // 接收器以Action为键保存
        BroadcastInfo info = (filter != null && filter.countActions() > 0) ? mReceivers.remove(filter.getAction(0)) : null;
        // Only the filter's first action is used as the key; a filter with actions A then B
        // removes only A's entry, and a null or empty filter removes nothing.
        if(info != null){
            BroadcastReceiver receiver = info.receiver;
            if(receiver != null){
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            }
        }
    }

    /***
     * 发送本地广播
     * @param intent 要发送的本地广播
     */
    public boolean sendLocalBroadcast(Intent intent){
        // True if at least one registered local receiver matched; delivery happens later on the
        // main thread.
        return LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /***
     * 同步发送本地广播
     * @param intent 要发送的本地广播
     */
    public void sendLocalBroadcastSync(Intent intent){
        // Blocks and dispatches to matching local receivers before returning.
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
    }


    /**
     * Pairs a callback with the wrapper registered for it; only the wrapper is read back when
     * unregistering.
     */
    class BroadcastInfo{
        IBroadcastModuleReceiver listener;
        BroadcastReceiver receiver;

        public BroadcastInfo(IBroadcastModuleReceiver listener, BroadcastReceiver receiver) {
            this.listener = listener;
            this.receiver = receiver;
        }
    }

    public interface IBroadcastModuleReceiver{
        void onReceive(Context context, Intent intent);
    }



    /**
     * The Context from the first call is kept for the instance's lifetime, and contexts passed
     * later are ignored.
     */
    public static MtgBroadcastModule getBroadCastInstance(Context context) {
        if (msBroadcastInstance == null) {
            msBroadcastInstance = new MtgBroadcastModule(context);
        }
        return msBroadcastInstance;
    }

    private MtgBroadcastModule(Context context){
        this.mContext = context;
    }


}
