/*
 * Shows plain toasts one at a time. Each call cancels the toast held in TOAST and creates a new
 * one on the application context. It centres the message text, sets the size from sp_15, hooks the
 * toast on API 25, then shows it. The overloads take a string resource id or text, with a short or
 * long duration.
 */
package tb.mtguiengine.mtgui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import tb.mtguiengine.mtgui.R;

public class MtgUIToastUtils {
    /**
     * The toast is built from the application context, not from the caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    private static Toast TOAST;

    public static void showShort(Context context, int resourceID) {
        show(context, resourceID, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resourceID) {
        show(context, resourceID, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void show(Context context, Integer resourceID, int duration) {
        String text = context.getResources().getString(resourceID);
        show(context, text, duration);
    }

    public static void show(@NonNull Context context, @NonNull String text, int duration) {
        cancel();
        TOAST = Toast.makeText(context.getApplicationContext(), text, duration);

        // Relies on the default toast view containing android.R.id.message.
        TextView tvTips = TOAST.getView().findViewById(android.R.id.message);
        tvTips.setGravity(Gravity.CENTER);
        // Passed in pixels because getDimension has already converted the sp resource.
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.sp_15));

        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            MtgUIToastBadTokenUtils.hook(TOAST);
        }

        TOAST.show();
    }

    public static void cancel() {
        if (TOAST != null) {
            TOAST.cancel();
            TOAST = null;
        }
    }
}
