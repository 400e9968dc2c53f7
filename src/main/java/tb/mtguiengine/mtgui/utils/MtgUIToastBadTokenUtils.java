package tb.mtguiengine.mtgui.utils;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * On Android 7.1 a toast whose window token is already gone throws BadTokenException from its
 * internal handler and ends the app. hook wraps that handler so the exception only drops the
 * toast.
 */
public class MtgUIToastBadTokenUtils {

    public static void hook(Toast toast) {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            handlerField.set(tn, new SafeHandler((Handler) handlerField.get(tn)));
        } catch (Throwable e) {
            // Not the Android 7.1 toast internals: leave the toast as it is.
        }
    }

    private static class SafeHandler extends Handler {
        private final Handler mImpl;

        SafeHandler(Handler impl) {
            mImpl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                // The toast's window is gone: it is not shown.
            }
        }

        @Override
        public void handleMessage(Message msg) {
            mImpl.handleMessage(msg);
        }
    }
}
