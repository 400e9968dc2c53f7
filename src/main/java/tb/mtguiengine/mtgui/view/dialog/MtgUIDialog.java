/*
 * A custom AlertDialog with an optional title, message, up to three buttons and an optional
 * checkbox. Callers store texts and listeners through the setters; onCreate then reads them once
 * to show or hide each part and adjust separators, corner backgrounds and bold text. A null or
 * empty text hides its part. Every button dismisses the dialog before calling the caller's
 * listener.
 */
package tb.mtguiengine.mtgui.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;

public class MtgUIDialog  extends AlertDialog {
    /**
     * Texts default to empty, so any part whose setter is never called stays hidden.
     */
    private CharSequence mszShowMsg = "";
    private CharSequence mszTitle = "";
    private CharSequence mszFirstBtnText = "";
    private CharSequence mszSecBtnText = "";
    private CharSequence mszThridBtnText = "";
    private boolean      mbShowCheckBox = false;

    private View.OnClickListener mclickListenerFirst = null;
    private View.OnClickListener mclickListenerSec = null;
    private View.OnClickListener mclickListenerThrid = null;
    private CompoundButton.OnCheckedChangeListener mckCheckedChange = null;

    private Context context;

    public MtgUIDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public MtgUIDialog(Context context){
        super(context);
        this.context = context;
    }

    public void setShowMsg(CharSequence msg) {
        mszShowMsg = msg;
    }

    /**
     * Only stores the text for onCreate; the window title itself is not set.
     */
    @Override
    public void setTitle(CharSequence msg) {
        mszTitle = msg;
    }

    public void setFirstBtnText(CharSequence msg, View.OnClickListener listener){
        mszFirstBtnText = msg;
        mclickListenerFirst = listener;
    }

    public void setSecBtnText(CharSequence msg, View.OnClickListener listener){
        mszSecBtnText = msg;
        mclickListenerSec = listener;
    }

    public void setCheckBox(boolean bShow, CheckBox.OnCheckedChangeListener listener){
        mbShowCheckBox = bShow;
        mckCheckedChange = listener;
    }

    public void setThridBtnText(CharSequence msg, View.OnClickListener listener){
        mszThridBtnText = msg;
        mclickListenerThrid = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置进入退出的渐变动画
        getWindow().setWindowAnimations(R.style.mtgui_custom_dialog_anim);
        setContentView(R.layout.mtgui_dialog);

        Button btnCancel = findViewById(R.id.dlg_tb_btn_cancel);
        View viewBlank1 = findViewById(R.id.dlg_tb_tv_blank_1);
        View viewBlank2 = findViewById(R.id.dlg_tb_tv_blank_2);
        Button btnOK = findViewById(R.id.dlg_tb_btn_ok);
        TextView tvMsg = findViewById(R.id.dlg_tb_tv_msg);
        CheckBox ckNoteNever = findViewById(R.id.dlg_tb_ckbox_msg);
        TextView tvTitle = findViewById(R.id.dlg_tb_tv_title);
        Button btnThrid = findViewById(R.id.dlg_tb_btn_other);

        if(mszShowMsg != null && !mszShowMsg.equals("")) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(mszShowMsg);
        } else {
            tvMsg.setVisibility(View.GONE);
        }

        if(mszTitle != null && !mszTitle.equals("")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mszTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // With both title and message present, the title gets dp_12 above and dp_11 below to space
        // it from the message.
        if(!TextUtils.isEmpty(mszShowMsg) && !TextUtils.isEmpty(mszTitle)) {
            //如果消息和标题同时有，修改间隔
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            layoutParams.topMargin = (int) getContext().getResources().getDimension(R.dimen.dp_12);
            layoutParams.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.dp_11);
        }

        if(mszFirstBtnText != null && !mszFirstBtnText.equals("")) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(mszFirstBtnText);
            // dismiss() runs before the caller's listener, so a null listener still closes the
            // dialog.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mclickListenerFirst != null) {
                        mclickListenerFirst.onClick(v);
                    }
                }
            });
        } else {
            //空按钮不显示
            btnCancel.setVisibility(View.GONE);
            // With no first button, both separators go too, leaving no gap before the remaining
            // buttons.
            viewBlank1.setVisibility(View.GONE);
            viewBlank2.setVisibility(View.GONE);
        }

        if(mszSecBtnText != null && !mszSecBtnText.equals("")) {
            btnOK.setVisibility(View.VISIBLE);
            btnOK.setText(mszSecBtnText);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mclickListenerSec != null) {
                        mclickListenerSec.onClick(v);
                    }
                }
            });
            btnOK.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            // Only the first button remains: it takes both rounded corners and becomes bold, the
            // style the second button gets otherwise.
            viewBlank1.setVisibility(View.GONE);
            btnOK.setVisibility(View.GONE);
            //只显示一个按钮，则左右角都是圆角
            btnCancel.setBackgroundResource(R.drawable.mtgui_dialog_left_right_corner_bg_shape);
            btnCancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        if(mszThridBtnText != null && !mszThridBtnText.equals("")) {
            btnThrid.setVisibility(View.VISIBLE);
            btnThrid.setText(mszThridBtnText);
            btnThrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mclickListenerThrid != null) {
                        mclickListenerThrid.onClick(v);
                    }
                }
            });
            // This block runs after the first two, so a third button shows viewBlank1 again even
            // when an earlier branch hid it.
            viewBlank1.setVisibility(View.VISIBLE);
        } else {
            btnThrid.setVisibility(View.GONE);
            viewBlank2.setVisibility(View.GONE);
            // Without a third button the second button becomes the rightmost one and takes the
            // right-corner background.
            btnOK.setBackgroundResource(R.drawable.mtgui_dialog_right_corner_bg_shape);
        }

        // The checked-change listener is attached only when the checkbox is visible.
        if(mbShowCheckBox){
            ckNoteNever.setVisibility(View.VISIBLE);
            ckNoteNever.setOnCheckedChangeListener(mckCheckedChange);
        } else {
            ckNoteNever.setVisibility(View.GONE);
        }
    }
}
