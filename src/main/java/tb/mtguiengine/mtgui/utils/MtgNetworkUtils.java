package tb.mtguiengine.mtgui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device (needs ACCESS_NETWORK_STATE).
 */
public class MtgNetworkUtils {

    private static NetworkInfo _getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when an active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = _getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active connected network is the mobile (cellular) one.
     */
    public static boolean isMobile(Context context) {
        NetworkInfo info = _getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
