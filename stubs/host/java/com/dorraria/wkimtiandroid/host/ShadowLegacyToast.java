package com.dorraria.wkimtiandroid.host;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the platform's text toast of an app that targets SDK 28 (Robolectric shadow).
 * There Toast.makeText builds a view, a LinearLayout around the android.R.id.message TextView,
 * which the app's toast helpers style; Robolectric's own toast has no view. The text is kept as
 * Robolectric keeps it, so ShadowToast.getTextOfLatestToast() reads it.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        layout.addView(message);
        toast.setView(layout);
        toast.setText(text);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Override
    @Implementation
    protected void setText(CharSequence text) {
        super.setText(text == null ? "" : text);
        if (getView() != null) {
            ((TextView) getView().findViewById(android.R.id.message)).setText(text);
        }
    }
}
