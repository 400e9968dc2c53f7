/*
 * Lets the user enter a site name, checks it through AppSiteUtil, then runs an app update check
 * against the info URL that the check returns. The UpdateManager listener callbacks decide whether
 * the site is saved and handed back to the caller as result code 1 with a "site_name" extra. Saved
 * sites feed a history kept in two forms: a list for the autocomplete dropdown and a comma-joined
 * string in shared preferences, newest first and capped at HISTORY_SITE_COUNT. Views are wired in
 * onCreate, but the dropdown is built only on the first window focus change, when the layout has
 * real widths. mszSiteName, mlistSiteName and mszSiteNameSetSave are the state shared by these
 * paths.
 */
package com.dorraria.wkimtiandroid.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.macros.UIBaseMarcs;
import com.dorraria.wkimtiandroid.ui.adapter.HistoryPopupAdapter;
import com.dorraria.wkimtiandroid.ui.customview.AutoCompleteTextViewEX;
import com.dorraria.wkimtiandroid.utils.AppSiteUtil;
import com.dorraria.wkimtiandroid.utils.version.UpdateManager;
import com.dorraria.wkimtiandroid.utils.version.UpdateStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tb.mtguiengine.mtgui.utils.MtgUIScreenUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;

public class SetSiteActivity extends AppCompatActivity implements View.OnClickListener, UpdateManager.IUpdateListener {

    /**
     * Also caps the dropdown height at five rows of dp_48.
     */
    public static final int HISTORY_SITE_COUNT = 5;   //历史站点存储最大数量
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;
    private static final int PERMISSION_REQ_ID_STORAGE = PERMISSION_REQ_ID_CAMERA + 1;
    private static final int PERMISSION_REQ_ID_CALL = PERMISSION_REQ_ID_STORAGE + 1;

    /**
     * Makes _initAutoCompleteTextViewEX run only once, because it appends to mszSiteNameSetSave
     * and a second call would duplicate the history.
     */
    private boolean mbFirstEnter = true;
    private Toast mToast;
    private boolean mIsDarkStatusBarMode = true;            //状态栏字体颜色标志
    /**
     * Set false when a check starts and back to true in both the success and the failure callback,
     * so repeated taps on Save cannot start overlapping checks.
     */
    private boolean mIsSiteRequestFinished = true;          //站点校验请求是否结束标志

    private TextView mtvCancel = null;
    private TextView mtvSave = null;
    private AutoCompleteTextViewEX mactvSiteName = null;
    private PopupWindow mpopupWndSite = null;
    /**
     * Starts as the stored site and is replaced by the checked name on success; this is the value
     * that is saved and returned.
     */
    private String mszSiteName = null;
    /**
     * Kept in step with mlistSiteName and written to preferences as a whole whenever a new site is
     * added.
     */
    private StringBuilder mszSiteNameSetSave = new StringBuilder();    //"," 分割存储的site name
    private List<String> mlistSiteName = null;    //输入框list
    private AutoCompleteTextViewEX.AutoCompleteAdapter mAutoCompleteAdapter = null;

    private MtgUIDialogMgr mdlgMgr = null;
    private UpdateManager mUpdateManager = null;
    private String mInfoUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_site);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.hide();
        mdlgMgr = new MtgUIDialogMgr();
        // Created before _setListener, which registers this activity as its listener.
        mUpdateManager = new UpdateManager(this, new UpdateStrategy());
        _initView();
        _setListener();

        // The && stops at the first permission not yet granted, so only one request is open at a
        // time and the rest are asked for from onRequestPermissionsResult. When all three are
        // already granted, nothing more happens.
        if (_checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_STORAGE) &&
                _checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA) &&
                _checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the status bar text mode each time the window regains focus.
        if (hasFocus) {
            MtgUIScreenUtils.updateSystemStatusBarUI(this, mIsDarkStatusBarMode);
        }
        // Runs on the first focus change, after layout, so rl_et_container reports a real width
        // for the dropdown.
        if (mbFirstEnter){
            _initAutoCompleteTextViewEX();
            mbFirstEnter = false;
        }
    }

    /**
     * Reports every key as handled, so the base Activity key handling, including Back, never runs;
     * the screen closes only through the code paths below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grants chain in the order storage, then record audio, then camera; a camera grant goes
        // on to record audio. Denying any request closes the screen. Codes 22 to 25 are distinct, so each result lands in its own case.
        switch (requestCode) {
            case PERMISSION_REQ_ID_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_STORAGE: {
                // An empty grantResults, as when a request is interrupted, takes the finish branch
                // the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    _checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
                } else {
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    _checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
                } else {
                    finish();
                }
                break;
            }
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If camera is already granted, _checkSelfPermission returns true without a
                    // new request, so the chain ends here.
                    _checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA);
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                _cancel();
                MtgUIScreenUtils.hideKeyboard(this);
                break;
            // Save does not close the screen itself; the site check and update callbacks do that.
            case R.id.tv_save:
                _save();
                MtgUIScreenUtils.hideKeyboard(this);
                break;
        }
    }

    @Override
    public void onCheckNoUpdate() {
        _saveSiteToSharePreferences();
        Intent intent = new Intent();
        intent.putExtra("site_name", mszSiteName);
        setResult(1, intent);
        finish();   //关闭当前页面
        overridePendingTransition(R.anim.anim_set_site_popup, R.anim.anim_set_site_shrink);
    }

    private void _initView() {
        mszSiteName = SharedPereferencesUtils.getSiteName(this);

        mtvCancel = findViewById(R.id.tv_cancel);
        mtvSave = findViewById(R.id.tv_save);
        mactvSiteName = findViewById(R.id.actv_site_name);
        mactvSiteName.setText(mszSiteName);

        // Picking a suggestion hides the cursor, so the next tap on the field shows the whole
        // history rather than a filtered list.
        mactvSiteName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mactvSiteName.setCursorVisible(false);
                MtgUIScreenUtils.hideKeyboard(SetSiteActivity.this);
            }
        });
        mactvSiteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible cursor means the user is editing, so only matches are shown; otherwise
                // all entries are shown. The cursor is then turned on, so the next tap filters.
                mactvSiteName.performFilterShowDrop(mactvSiteName.isCursorVisible() ?
                        AutoCompleteTextViewEX.DropOption.SHOW_FILTERED : AutoCompleteTextViewEX.DropOption.SHOW_ALL);
                mactvSiteName.setCursorVisible(true);
            }
        });
        mactvSiteName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables Save, even text that is only spaces, which _save then
                // trims to an empty name.
                String content = s.toString();
                if (!TextUtils.isEmpty(content)) {
                    mtvSave.setTextColor(getResources().getColor(R.color.set_site_cl_text_save));
                    mtvSave.setEnabled(true);
                } else {
                    mtvSave.setTextColor(getResources().getColor(R.color.set_site_cl_text_cancel));
                    mtvSave.setEnabled(false);
                }

            }
        });

        // The text was set before the watcher was added, so the starting enabled state of Save is
        // set here by hand.
        if (TextUtils.isEmpty(mactvSiteName.getText())) {
            mtvSave.setTextColor(getResources().getColor(R.color.set_site_cl_text_cancel));
            mtvSave.setEnabled(false);
        } else {
            mtvSave.setTextColor(getResources().getColor(R.color.set_site_cl_text_save));
            mtvSave.setEnabled(true);
        }

        // With no stored site, Cancel is hidden, so a site must be saved before the screen can
        // close normally.
        if (TextUtils.isEmpty(mszSiteName)) {
            mtvCancel.setVisibility(View.GONE);
        } else {
            mtvCancel.setVisibility(View.VISIBLE);
        }
    }

    private void _setListener() {
        mtvCancel.setOnClickListener(this);
        mtvSave.setOnClickListener(this);
        mUpdateManager.setUpdateListener(this);
        // Reapplies the status bar mode whenever system UI visibility changes, since
        // onWindowFocusChanged does not fire then.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MtgUIScreenUtils.updateSystemStatusBarUI(SetSiteActivity.this, mIsDarkStatusBarMode);
            }
        });
    }

    private void _initAutoCompleteTextViewEX(){
        mszSiteNameSetSave.append(SharedPereferencesUtils.getSiteNameSet(this));
        // The length check matters because splitting an empty string gives one empty entry, which
        // would appear as a blank history row.
        if (mszSiteNameSetSave.length() > 0){
            //StringBuilder 里是有一个","分割的字符串，需要split成String[]
            String[] arraySiteName = mszSiteNameSetSave.toString().split(",");
            // Copied into an ArrayList because Arrays.asList has a fixed size, and _saveToPrompt
            // adds and removes entries.
            mlistSiteName = new ArrayList<>(Arrays.asList(arraySiteName));
        }
        else {
            mlistSiteName = new ArrayList<>();
        }
        mAutoCompleteAdapter = new AutoCompleteTextViewEX.AutoCompleteAdapter(this,
                R.layout.item_actv_history_site, R.id.actv_tv_history_site, mlistSiteName);

        View rlView = findViewById(R.id.rl_et_container);
        mactvSiteName.setDropDownAnchor(R.id.rl_et_container);
        // Height is dp_48 times min(count, 5). For example, 3 sites give 3 rows, 8 sites give 5
        // scrolling rows, and 0 sites give a height of 0.
        if (mlistSiteName.size() > HISTORY_SITE_COUNT){
            mactvSiteName.setDropDownHeight((int)getResources().getDimension(R.dimen.dp_48) * HISTORY_SITE_COUNT);  //定义每一个条目的高度
        }else{
            mactvSiteName.setDropDownHeight((int)getResources().getDimension(R.dimen.dp_48) * mlistSiteName.size());  //定义每一个条目的高度
        }
        mactvSiteName.setDropDownWidth(rlView.getWidth());
        mactvSiteName.setAdapter(mAutoCompleteAdapter);
        Drawable drawable = getResources().getDrawable(R.color.transparent);
        mactvSiteName.setDropDownBackgroundDrawable(drawable);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request, returns false, and the answer arrives in onRequestPermissionsResult
     * under the same request code.
     */
    private boolean _checkSelfPermission(String permission, int requestCode) {
        boolean bCheckSuccess = false;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {permission}, requestCode);
        } else {
            bCheckSuccess = true;
        }
        return bCheckSuccess;
    }

    private void _save() {
        if (mIsSiteRequestFinished) {
            mIsSiteRequestFinished = false;
            // Surrounding spaces are dropped, so " a.com " is checked as "a.com".
            String siteName = mactvSiteName.getText().toString().trim();
            AppSiteUtil.SiteCheckRequest(this, siteName, new AppSiteUtil.SiteOperationCallback() {
                @Override
                public void onSiteCheckSuccessOnUiThread(String siteName, String infoUrl) {
                    mIsSiteRequestFinished = true;
                    mszSiteName = siteName;
                    mInfoUrl = infoUrl;

                    mUpdateManager.checkAppUpdate(mInfoUrl,
                            false,
                            false,
                            false,
                            false);
                }

                @Override
                public void onSiteFailureOnUiThread(String siteName) {
                    // Clears the in-flight flag first so the dialog's retry button can call _save
                    // again.
                    mIsSiteRequestFinished = true;
                    _showFailDialog(R.string.failed_connect_check_net, R.string.failed_connect);
                }
            });
        }
    }

    private void _showFailDialog(int msgResId, int titleResId) {
        // Dialog id 2 is shown only if it is not already up and the activity is not finishing, so
        // repeated failures do not stack dialogs.
        if (!mdlgMgr.isDlgShowing(2) &&
            !this.isFinishing()) {
            mdlgMgr.showDialog(2,
                    this,
                    msgResId,
                    titleResId,
                    R.string.retry,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mdlgMgr.closeDlg(2);
                            // Retry checks the field's current text again, not the last failed
                            // name.
                            _save();
                        }
                    },
                    R.string.set_site,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mdlgMgr.closeDlg(2);
                            // Lets the user pick another history entry that matches the current
                            // text.
                            mactvSiteName.performFilterShowDrop(AutoCompleteTextViewEX.DropOption.SHOW_FILTERED);
                        }
                    });
        }
    }

    private void _cancel() {
        // No result is set here, so the caller receives the default canceled result with no site
        // name.
        finish();
        overridePendingTransition(R.anim.anim_set_site_popup, R.anim.anim_set_site_shrink);
    }

    private void _showPopupWindow(View parent) {
        // Any earlier popup is closed first, so at most one history popup is held in
        // mpopupWndSite.
        if (null != mpopupWndSite) {
            mpopupWndSite.dismiss();
            mpopupWndSite = null;
        }

        View rlView = findViewById(R.id.rl_et_container);
        View view = View.inflate(this, R.layout.view_set_site_popup_history, null);
        view.setFocusableInTouchMode(true);
        // Matches the container's width, with a fixed height of five dp_48 rows regardless of how
        // many entries exist.
        mpopupWndSite = new PopupWindow(view, rlView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mpopupWndSite.setHeight((int)getResources().getDimension(R.dimen.dp_48) * HISTORY_SITE_COUNT);
        //设置动画
        mpopupWndSite.setAnimationStyle(R.style.VRSelectPop);
        mpopupWndSite.setBackgroundDrawable(new ColorDrawable(0));
        mpopupWndSite.setFocusable(true);
        mpopupWndSite.setTouchable(true);
        mpopupWndSite.setOutsideTouchable(false);
        mpopupWndSite.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupWndSite.dismiss();
            }
        });

        mpopupWndSite.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] arrryPos = new int[2];
        rlView.getLocationInWindow(arrryPos);
        // Window coordinates of the container plus its height place the popup's top edge right
        // under the input container.
        mpopupWndSite.showAtLocation(rlView, Gravity.NO_GRAVITY, arrryPos[0], arrryPos[1] + rlView.getHeight());

        ListView lvSiteName = view.findViewById(R.id.lv_history);
        lvSiteName.setDividerHeight(0);
        lvSiteName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped history entry into the field and closes the popup; the
                // positions line up because the adapter is built from mlistSiteName.
                mactvSiteName.setText(mlistSiteName.get(position));
                mpopupWndSite.dismiss();
                mpopupWndSite = null;
                mactvSiteName.setThreshold(110);   //修改下该值，使其不再提示列表。
            }
        });

        HistoryPopupAdapter adapter = new HistoryPopupAdapter(this, mlistSiteName);
        lvSiteName.setAdapter(adapter);
        lvSiteName.setItemsCanFocus(true);
    }

    private void _showToast(Context context, String text, int duration) {
        // Reuses one Toast, so rapid calls replace its text and duration instead of creating a new
        // toast each time.
        if(null == mToast) {
            mToast = Toast.makeText(context, text, duration);
        }
        else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    //UpdateManager.IUpdateListener
    @Override
    public void onCancelUpdate(int updateCode) {
        // Clears the field whatever the open reason, so a screen left open after this starts
        // empty.
        mactvSiteName.setText("");

        Bundle bundle = getIntent().getExtras();
        int setSiteActivityOpenReason = 0;
        if (null != bundle) {
            // A missing extras bundle or key gives reason 0.
            setSiteActivityOpenReason = bundle.getInt("setSiteActivityOpenReason", 0);
        }

        // Only when the screen was opened for the EMPTY reason and updateCode is 2 does it save
        // and return the site, the same as onCheckNoUpdate; in every other case the screen stays
        // open.
        if (setSiteActivityOpenReason == UIBaseMarcs.TB_SET_SITE_ACTIVITY_OPEN_REASON_EMPTY) {
            switch (updateCode) {
                case 2:
                    _saveSiteToSharePreferences();
                    Intent intent = new Intent();
                    intent.putExtra("site_name", mszSiteName);
                    setResult(1, intent);
                    finish();   //关闭当前页面
                    overridePendingTransition(R.anim.anim_set_site_popup, R.anim.anim_set_site_shrink);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConfirmUpdate() {
        // Only persists the site; this callback neither sets a result nor closes the screen.
        _saveSiteToSharePreferences();
    }

    @Override
    public void onCancelDownload() {
        // The site name is returned only if it is already in the history, for example after
        // onConfirmUpdate saved it; otherwise the screen closes with no result data.
        if (mlistSiteName.contains(mszSiteName)) {
            Intent intent = new Intent();
            intent.putExtra("site_name", mszSiteName);
            setResult(1, intent);
        }
        finish();   //关闭当前页面
        overridePendingTransition(R.anim.anim_set_site_popup, R.anim.anim_set_site_shrink);
    }

    //保存站点到SharedPereferences
    private void _saveSiteToSharePreferences() {
        // Saves the current site and then adds it to the history; both use mszSiteName as set by
        // the last successful check.
        SharedPereferencesUtils.saveSiteName(this, mszSiteName);
        _saveToPrompt();
    }

    private void _saveToPrompt() {
        // A name already in the history leaves both the list and the stored string unchanged, and
        // its position is not moved to the front.
        if (!mlistSiteName.contains(mszSiteName)) {
            mlistSiteName.add(0, mszSiteName);  //首位插入
            // With an empty builder no comma is added, so a first save stores "a.com" rather than
            // "a.com,".
            if(TextUtils.isEmpty(mszSiteNameSetSave)){
                mszSiteNameSetSave.insert(0, mszSiteName);
            }else{
                mszSiteNameSetSave.insert(0, mszSiteName + ",");
            }
            //HISTORY_SITE_COUNT历史站点限制
            if (mlistSiteName.size() > HISTORY_SITE_COUNT) {
                mlistSiteName.remove(mlistSiteName.size() - 1);  //移除尾元素
                // Rebuilds the string from the trimmed list with a comma after each entry. For
                // example, [f,e,d,c,b,a] loses a and becomes "f,e,d,c,b,", and split drops the
                // trailing empty entry when it is read back.
                mszSiteNameSetSave.delete(0, mszSiteNameSetSave.length());
                for(String siteName : mlistSiteName){
                    mszSiteNameSetSave.append(siteName + ",");
                }
            }
            SharedPereferencesUtils.saveSiteNameSet(this, mszSiteNameSetSave.toString());
        }
    }
}
