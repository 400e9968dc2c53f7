package tb.mtguiengine.mtgui.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Older platforms keep the last focused view of a closed screen in InputMethodManager's served
 * view fields, which holds the whole activity. Called from the meeting screen's onDestroy: the
 * fields that still point into a finishing or destroyed activity are cleared. Platforms without
 * these fields are left alone.
 */
public class MtgUIFixInputMethodLeak {

    private static final String[] VIEW_FIELDS = {"mServedView", "mNextServedView", "mCurRootView"};

    public static void fixFocusedViewLeak(Application application) {
        InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && _isGone(((View) value).getContext())) {
                    field.set(imm, null);
                }
            } catch (Throwable e) {
                // The field is missing or not reachable on this platform: nothing to clear.
            }
        }
    }

    private static boolean _isGone(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.isFinishing() || activity.isDestroyed();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }
}
