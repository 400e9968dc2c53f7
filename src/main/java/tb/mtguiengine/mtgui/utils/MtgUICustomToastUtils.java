/*
 * Shows styled toast tips, one at a time. Each show cancels the previous toast held in
 * mShowTipsToast and builds a new system toast on the application context. It then restyles the
 * default toast view with a drawable background, padding, centred white text and an optional
 * single-line ellipsis. The toast is placed a third of the way down the screen, or just below an
 * anchor view when one is given. All the convenience overloads funnel into showCustomToast with a
 * short or long duration. On API 25 the toast is passed to MtgUIToastBadTokenUtils.hook before it
 * is shown.
 */
package tb.mtguiengine.mtgui.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tb.mtguiengine.mtgui.R;

public class MtgUICustomToastUtils {
    /**
     * The toast currently shown or last shown; null after cancel.
     */
    private static Toast mShowTipsToast;

    public static void showCustomTips(Context context, int msgID) {
        showCustomToast(context, context.getResources().getString(msgID), false, Toast.LENGTH_SHORT, null, null);
    }
    public static void showCustomTips(Context context, String message) {
        showCustomToast(context, message, false, Toast.LENGTH_SHORT, null, null);
    }

    public static void showLongCustomTips(Context context, int msgID) {
        showCustomToast(context, context.getResources().getString(msgID), false, Toast.LENGTH_LONG, null, null);
    }
    public static void showLongCustomTips(Context context, String message) {
        showCustomToast(context, message, false, Toast.LENGTH_LONG, null, null);
    }

    public static void showCustomTipsSingleLine(Context context, String message, TextUtils.TruncateAt where) {
        showCustomToast(context, message, true, Toast.LENGTH_SHORT, where, null);
    }

    public static void showCustomTipsWithAnchor(Context context, int msgID, View anchor) {
        showCustomToast(context, context.getResources().getString(msgID), false, Toast.LENGTH_SHORT, null, anchor);
    }

    /**
     * _createToast must run before the gravity helpers and the hook, because they all read
     * mShowTipsToast; cancel runs first so the old toast is hidden before the field is replaced.
     */
    public static void showCustomToast(Context context, String message, boolean isSingleLine, int duration, TextUtils.TruncateAt where, View anchor) {
        cancel();
        _createToast(context, message, isSingleLine, where);
        if (anchor == null) {
            _setToastGravity(context);
        } else {
            _setToastGravityWithAnchor(context, anchor);
        }

        mShowTipsToast.setDuration(duration);

        // Applies only on API 25 (N_MR1).
        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            MtgUIToastBadTokenUtils.hook(mShowTipsToast);
        }

        mShowTipsToast.show();
    }

    private static void _createToast(Context context, String message, boolean isSingleLine, TextUtils.TruncateAt where) {
        // Built on the application context so the static field does not hold the caller's
        // Activity; the text is set in a separate step.
        mShowTipsToast = Toast.makeText(context.getApplicationContext(), null, Toast.LENGTH_SHORT);
        mShowTipsToast.setText(message);
        mShowTipsToast.getView().setBackgroundResource(R.drawable.mtgui_meeting_custom_toast_bg_shape);

        // 设置时，需要设置mShowTipsToast.getView()，也就是背景，也就是id为message的父类的相关属性。
        TextView tvTips = mShowTipsToast.getView().findViewById(android.R.id.message);
        // Padding goes on the toast's root view, the parent of the message TextView; getDimension
        // returns pixels as a float, which the cast truncates.
        mShowTipsToast.getView().setPadding((int) context.getResources().getDimension(R.dimen.dp_20), (int) context.getResources().getDimension(R.dimen.dp_5),
                (int) context.getResources().getDimension(R.dimen.dp_20), (int) context.getResources().getDimension(R.dimen.dp_5));

        // The cast requires the default toast layout to hold the message TextView in a
        // LinearLayout; its params are changed in place.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTips.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        tvTips.setGravity(Gravity.CENTER);
        tvTips.setTextColor(Color.WHITE);
        // getDimension has already converted the sp resource to pixels, so COMPLEX_UNIT_PX stops
        // it from being scaled a second time.
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.sp_15));
        // When isSingleLine is false the text wraps and where is not used.
        if (isSingleLine) {
            tvTips.setEllipsize(where);
            tvTips.setSingleLine(true);
        }
    }

    private static void _setToastGravity(Context context) {
        int statusBarHeight = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The full display height in pixels, status bar included.
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // The Y offset is measured from the top: a third of the screen minus the status bar, e.g.
        // 1920 high with a 72 px bar gives 640 - 72 = 568.
        mShowTipsToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 3 - statusBarHeight);
    }

    private static void _setToastGravityWithAnchor(Context context, View anchor) {
        // The 30dp value is used only when anchor is null.
        int yOffset = (int) context.getResources().getDimension(R.dimen.dp_30);
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Puts the toast's top at the anchor's bottom edge; an anchor at screen y 200 that is
            // 100 high gives an offset of 300.
            yOffset = location[1] + anchor.getHeight();
        }
        mShowTipsToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
    }

    /**
     * Hides the current toast but keeps the reference, so a later cancel still calls cancel on it
     * before clearing the field.
     */
    public static void setOrientation(Context context, int orientation) {
        if (mShowTipsToast != null) {
            mShowTipsToast.cancel();
        }
    }

    /**
     * Clearing the field lets the next show build a fresh toast instead of reusing this one.
     */
    public static void cancel() {
        if (mShowTipsToast != null) {
            mShowTipsToast.cancel();
            mShowTipsToast = null;
        }
    }
}
