/*
 * Hosts the app's web front page in a WebView and connects it to a native meeting SDK. At startup
 * it reads an optional join link from the launching intent and checks a site through AppSiteUtil.
 * On success it initialises the SDK and loads "<site>/mobile/index"; on failure it shows a retry
 * view. The page drives native actions through named bridge handlers (join, scan, switch site,
 * share, version, call), and native code answers by calling page handlers such as "shortLinkJoin".
 * Scanner and site-setting results and new intents re-run site checks and can tear down and
 * reinitialise the SDK, steered by flags on this activity and on MyApp.
 */
package com.dorraria.wkimtiandroid.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.macros.BaseConstants;
import com.dorraria.wkimtiandroid.ui.customview.FailConnectView;
import com.dorraria.wkimtiandroid.ui.customview.ShareFromMeetingView;
import com.dorraria.wkimtiandroid.ui.customview.ShareToThirdView;
import com.dorraria.wkimtiandroid.utils.AppSiteUtil;
import com.dorraria.wkimtiandroid.utils.version.UpdateManager;
import com.dorraria.wkimtiandroid.utils.version.UpdateStrategy;

import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.model.MtgUIShareInfo;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.utils.MtgNetworkUtils;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.utils.MtgUIScreenUtils;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;
import tb.njsbridge.listener.ITBJSResponse2NativeCallListener;
import tb.njsbridge.listener.ITBN2JSHandler;
import tb.njsbridge.sdk.TBNJSBridge;

/**
 * Single screen that owns the WebView, the JS bridge and the share and failed-connect overlays,
 * and acts as the failed-connect view's listener for retry and set-site actions.
 */
public class MainActivity extends AppCompatActivity implements FailConnectView.FailConnectListener {

    /**
     * Request codes for the one-permission-at-a-time chain run by _checkSelfAllPermission; they
     * are 22 to 26, for example STORAGE is 22 + 2 = 24, and each must stay distinct so
     * onRequestPermissionsResult can tell them apart.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;
    private static final int PERMISSION_REQ_ID_STORAGE = PERMISSION_REQ_ID_RECORD_AUDIO + 2;
    private static final int PERMISSION_REQ_ID_CALL = PERMISSION_REQ_ID_RECORD_AUDIO + 3;
    private static final int PERMISSION_REQ_ID_READ_PHONE_STATE = PERMISSION_REQ_ID_RECORD_AUDIO + 4;

    private boolean mbJoinOtherMeeting = false;// when join a different meeting, will reInit UISDK.
    /**
     * Set by onNewIntent and never cleared in this class, so after the first new intent
     * _verifySiteSuccess always takes its "join again" branches.
     */
    private boolean mbJoinAgain = false;
    /**
     * True when the current short link arrived in intent extras; the cancleShortLink handler uses
     * it to decide between exiting the app and falling back to the default site.
     */
    private boolean mbShortLinkFromOtherApp = false;

    /**
     * Status bar style last requested by the page; it is re-applied on focus gain and on system UI
     * visibility changes, because those can reset the bar.
     */
    private boolean mIsDarkStatusBarMode = true;

    /**
     * Application object that holds the cross-screen flags: main-activity-created, in-meeting, and
     * whether a join click is currently allowed.
     */
    MyApp mMyApp                            = null;
    /**
     * Created once in _registerJSHandler; later calls to that method see it non-null and register
     * nothing more.
     */
    TBNJSBridge mTBNJSBridge                = null;

    private MtgUIDialogMgr mdlgMgr	        = null;
    private final String TAG                = MainActivity.class.getSimpleName();
    /**
     * Meeting link from another app or from the scanner; while it is non-empty, site checks lead
     * to a "shortLinkJoin" call instead of a plain page load.
     */
    private String mShortLink               = null;
    /**
     * Site of the link currently in use; compared against incoming links to decide whether the SDK
     * must be reinitialised for a different site.
     */
    private String mCurSiteName             = null;
    /**
     * Default or user-chosen site, used whenever a null or empty site name is passed to
     * _initModule or _initWebView.
     */
    private String mszSiteName              = null;
    /**
     * Site last passed to initUISDK; the set-site result compares the chosen site against it to
     * skip a reinit when nothing changed.
     */
    private String mAppkey                  = null;
    private String mOption                  = null;
    private String mWebViewUrl              = null;
    private ImageView mivShade              = null;
    private WebView mWebView                = null;
    private FrameLayout mflShareToThirdContainer = null;
    private FrameLayout mflFailedConnectContainer = null;
    private ShareToThirdView mShareView     = null;
    private FailConnectView mFailConnectView    = null;
    private ShareFromMeetingView mShareFromMeetingView = null;
    private UpdateManager mUpdateManager    = null;




    ///////////////////////////////////////////////////////////////////////
    /////////////////////// 1 系统响应函数 begin //////////////////////////
    ///////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");


        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_main);

        // set statusBar Color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setStatusBarColor exists only from API 21, hence the version guard.
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }


        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar) {
            actionBar.hide();
        }


        mMyApp = (MyApp)getApplication();
        // Tells the app object this screen exists; cleared again in onDestroy.
        mMyApp.setMbIsMainActivityCreated(true);

        mdlgMgr = new MtgUIDialogMgr();

        mWebView = findViewById(R.id.webview);
        mivShade = findViewById(R.id.iv_shade);
        mflShareToThirdContainer = findViewById(R.id.fl_share_container);
        mflFailedConnectContainer = findViewById(R.id.fl_fail_connect);
        // Both overlays build their own content inside the container frames; the frames'
        // visibility is then toggled by this activity.
        mShareView = new ShareToThirdView();
        mShareView.createView(this, mflShareToThirdContainer);
        mFailConnectView = new FailConnectView();
        mFailConnectView.createView(this, mflFailedConnectContainer);
        mFailConnectView.setFailConnectListener(this);

        // _parseLink must run before _initData: it fills mShortLink, and _initData skips the
        // default-site check when a link is present, so swapping them would check the default site
        // as well.
        _parseLink();
        _initData();
        // Creates the bridge on mWebView and registers every page handler once, before any page is
        // loaded by a later site check.
        _registerJSHandler();
        // Starts the permission chain; a denial of any one finishes the activity.
        _checkSelfAllPermission();


        // Switching to or from full screen can reset the status bar icons, so the mode requested
        // by the page is applied again on each change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //set status bar color
                MtgUIScreenUtils.updateSystemStatusBarUI(MainActivity.this, mIsDarkStatusBarMode);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Applied only when focus is gained, since dialogs and other windows can change the
            // bar while this window is in the background.
            MtgUIScreenUtils.updateSystemStatusBarUI(this, mIsDarkStatusBarMode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mdlgMgr = null;
        mMyApp.setMbIsMainActivityCreated(false);
        // Releases what the share view registered when it was created.
        mShareView._unRegWX();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mbJoinAgain = true;
        Bundle bundle = intent.getExtras();
        if(null != bundle && !TextUtils.isEmpty(bundle.getString("join_link"))) {
            mbShortLinkFromOtherApp = true;
            mShortLink = bundle.getString("join_link");
            String newSiteName = bundle.getString("site_name");
            // Example: current site "a.example" and incoming "b.example" sets mbJoinOtherMeeting,
            // so _verifySiteSuccess reinitialises the SDK and reloads the page; a matching site
            // reuses the loaded page. The call assumes a "site_name" extra comes with the link.
            if(!newSiteName.equals(mCurSiteName)) {
                mbJoinOtherMeeting = true;
            } else {
                mbJoinOtherMeeting = false;
            }
            mCurSiteName = newSiteName;

            // The site is checked before any join; the result arrives in _verifySiteSuccess or
            // _verifySiteFailure on the UI thread.
            _verifySite(newSiteName, true);

            // Any open share panel is hidden so the join is not covered.
            if(mflShareToThirdContainer.getVisibility() != View.GONE){
                mflShareToThirdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each request asks for one permission. An empty result (the request was interrupted) or a
     * denial finishes the activity; a grant re-runs the chain, which then asks for the next
     * missing permission. Once all are granted the chain requests nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    _checkSelfAllPermission();
                }
                break;
            }
            case PERMISSION_REQ_ID_CAMERA: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    _checkSelfAllPermission();
                }
                break;
            }
            case PERMISSION_REQ_ID_STORAGE: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    _checkSelfAllPermission();
                }
                break;
            }
            case PERMISSION_REQ_ID_CALL: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    _checkSelfAllPermission();
                }
                break;
            }
            case PERMISSION_REQ_ID_READ_PHONE_STATE: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    _checkSelfAllPermission();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Results are passed to both share views first, so their own request codes are handled
         // whatever code this is.
         super.onActivityResult(requestCode, resultCode, data);

        if(null != mShareView) {
            mShareView.onActivityResult(requestCode, resultCode, data);
        }

        if(null != mShareFromMeetingView) {
            mShareFromMeetingView.onActivityResult(requestCode, resultCode, data);
        }

        // 49374: result of the scanner activity
        if(requestCode == BaseConstants.REQUEST_SCAN) {
            if(null != data && !TextUtils.isEmpty(data.getStringExtra("join_link"))) {
                mShortLink = data.getStringExtra("join_link");
                String[] confs = mShortLink.split("//");
                String[] strconf = confs[1].split("/");
                String newSite = strconf[0];
                if(mCurSiteName.equals(newSite)){
                    mbJoinOtherMeeting = false;
                } else {
                    mbJoinOtherMeeting = true;
                }

                mCurSiteName = newSite;

                // A different site needs a fresh SDK and page: the SDK is uninitialised, the page
                // and module reset, and the link is sent 1000 ms after the new load starts instead
                // of at once.
                if(mbJoinOtherMeeting) {
                    MtgUISDK.getInstance().unInitUISDK();
                    _initWebView(confs[0] + "//" + newSite);
                    _initModule(confs[0] + "//" + newSite);
                    _registerJSHandler();

                    // A Handler created without a Looper is bound to this (main) thread's looper,
                    // so the delayed bridge call runs on the UI thread.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if(msg.what==1){
                                mTBNJSBridge.callHandler("shortLinkJoin", mShortLink, new ITBJSResponse2NativeCallListener() {
                                    @Override
                                    public void TBJSResponse2NativeCall_onResponseCallBack(String s) {
                                    Log.d("", "shortLinkJoin response," + s);
                                    }
                                });
                            }
                        }
                    };
                    handler.sendEmptyMessageDelayed(1 ,1000);



                } else {
                    // Same site: the loaded page is told to join the link at once.
                    mTBNJSBridge.callHandler("shortLinkJoin", mShortLink, new ITBJSResponse2NativeCallListener() {
                        @Override
                        public void TBJSResponse2NativeCall_onResponseCallBack(String s) {
                            Log.d("", "shortLinkJoin response," + s);
                        }
                    });
                }


            }
        }
        // 100: result of SetSiteActivity
        else if(requestCode == BaseConstants.REQUEST_SET_SITE) {
             // Leaving the site screen in any way hides the failed-connect view; a failed re-check
             // shows it again.
             if(mflFailedConnectContainer.getVisibility() != View.GONE){
                 mflFailedConnectContainer.setVisibility(View.GONE);
             }
            // Result code 1 carries a chosen site in "site_name". With no SDK site yet, both init
            // calls get null and so fall back to mszSiteName, which was just set. If the chosen
            // site equals mAppkey, nothing is reloaded.
            if(resultCode == 1){
                mszSiteName = data.getStringExtra("site_name");
                mCurSiteName = mszSiteName;
                if(TextUtils.isEmpty(mAppkey)){
                    _initModule(null);
                    _initWebView(null);
                } else if(!mAppkey.equals(mszSiteName)){
                    MtgUISDK.getInstance().unInitUISDK();
                    _initModule(mszSiteName);
                    _initWebView(mszSiteName);
                }
            } else {
                // Any other result re-checks the site in use: the link's site when a link is
                // pending, otherwise the default. The failure toast is shown only when the device
                // reports a network connection.
                if(TextUtils.isEmpty(mShortLink)) {
                    _verifySite(mszSiteName, MtgNetworkUtils.isConnected(this));
                } else {
                    _verifySite(mCurSiteName, MtgNetworkUtils.isConnected(this));
                }
            }

        }
    }



    ///////////////////////////////////////////////////////////////////////
    ///////////////////////   5 UI 响应函数 begin  ///////////////////////
    ///////////////////////////////////////////////////////////////////////




    @Override
    public boolean onRefreshSiteAfterFailed(String sitename) {
        // Retry from the failed-connect view always shows the toast if it fails again; the
        // returned false is passed back to the view unused here.
        _verifySite(sitename, true);
        return false;
    }

    @Override
    public boolean onSetSiteAfterFailed() {
        // Opens the site screen; its result is handled in onActivityResult under REQUEST_SET_SITE.
        Intent intent = new Intent(this, SetSiteActivity.class);
        startActivityForResult(intent, BaseConstants.REQUEST_SET_SITE);
        overridePendingTransition(R.anim.anim_set_site_popup, R.anim.anim_set_site_shrink);
        return false;
    }


    ///////////////////////////////////////////////////////////////////////
    /////////////////////////  6 私有函数 begin  /////////////////////////
    ///////////////////////////////////////////////////////////////////////

    private void _initData(){
        // The update manager is created once and reused by the versionInfo and updataNewVirson
        // handlers.
        if(null == mUpdateManager) {
            mUpdateManager = new UpdateManager(this, new UpdateStrategy());
        }

        if(TextUtils.isEmpty(mShortLink)) {
            // With no link, the default site is read (and stored by AppSiteUtil) and checked; on
            // success the app update check runs before the page loads. Matching the parameter
            // order of _checkUpdate, this call passes true for both the prompt and auto-download
            // flags.
            mCurSiteName = mszSiteName = AppSiteUtil.getAndSetDefaultSiteName(this);
            AppSiteUtil.SiteCheckRequest(this, mszSiteName, new AppSiteUtil.SiteOperationCallback() {
                @Override
                public void onSiteCheckSuccessOnUiThread(String siteName, String versionUpdateUrl) {
                    mUpdateManager.checkAppUpdate(versionUpdateUrl, false, false, true, true);
                    _verifySiteSuccess(siteName);
                }

                @Override
                public void onSiteFailureOnUiThread(String failureSiteName) {
                    _verifySiteFailure(failureSiteName, true);
                }
            });
        }
    }

    /**
     * Runs a site check only to obtain the version update URL; a failed check is ignored, with no
     * toast and no failed-connect view.
     */
    private void _checkUpdate(final String sitename, final boolean showAlwaysPromptTip, final boolean isAutoDownload) {
        AppSiteUtil.SiteCheckRequest(this, sitename, new AppSiteUtil.SiteOperationCallback() {
            @Override
            public void onSiteCheckSuccessOnUiThread(String siteName, String versionUpdateUrl) {
                mUpdateManager.checkAppUpdate(versionUpdateUrl, false, false, showAlwaysPromptTip, isAutoDownload);
            }

            @Override
            public void onSiteFailureOnUiThread(String failureSiteName) {

            }
        });
    }

    /**
     * Shared site check used by intents, retries and the site screen; showFailToast only controls
     * the toast, the failed-connect view is shown on every failure.
     */
    private void _verifySite(final String curSiteName, final boolean showFailToast){
        AppSiteUtil.SiteCheckRequest(this, curSiteName, new AppSiteUtil.SiteOperationCallback() {
            @Override
            public void onSiteCheckSuccessOnUiThread(String finalSiteName, String updateUrl) {
                _verifySiteSuccess(finalSiteName);
            }

            @Override
            public void onSiteFailureOnUiThread(String failureSiteName) {
                _verifySiteFailure(failureSiteName, showFailToast);
            }
        });
    }

    /**
     * Shows the retry view with the site that failed, so a retry from that view checks the same
     * site.
     */
    private void _verifySiteFailure(String failureSiteName, boolean showFailToast){
        mflFailedConnectContainer.setVisibility(View.VISIBLE);
        mFailConnectView.setSiteName(failureSiteName);
        if(showFailToast) {
            MtgUICustomToastUtils.showCustomTips(this, R.string.failed_connect_overtime);
        }
    }

    /**
     * Picks one of four paths. With no link, module and page load on the default site. With a
     * first-time link, they load on the checked site, and the page's "overLoad" call later sends
     * the link. With a repeat link for another site, everything is reinitialised and the link is
     * sent after 1000 ms. With a repeat link for the same site, the link is sent at once.
     */
    private void _verifySiteSuccess(String finalSiteName){
        mflFailedConnectContainer.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(mShortLink)) {
            if(mbJoinAgain) {
                if(mbJoinOtherMeeting) {
                    MtgUISDK.getInstance().unInitUISDK();
                    _initWebView(finalSiteName);
                    _initModule(finalSiteName);
                    // A listener is set here because a reinitialised SDK is not given one
                    // elsewhere until _joinMeeting runs.
                    MtgUISDK.getInstance().setMeetingListener(new MeetingListener());

                    _registerJSHandler();

                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if(msg.what==1){
                                mTBNJSBridge.callHandler("shortLinkJoin", mShortLink, new ITBJSResponse2NativeCallListener() {
                                    @Override
                                    public void TBJSResponse2NativeCall_onResponseCallBack(String s) {
                                        Log.d("_verifySite", "shortLinkJoin response," + s);
                                    }
                                });
                            }
                        }
                    };
                    handler.sendEmptyMessageDelayed(1 ,1000);
                } else {
                    mTBNJSBridge.callHandler("shortLinkJoin", mShortLink, new ITBJSResponse2NativeCallListener() {
                        @Override
                        public void TBJSResponse2NativeCall_onResponseCallBack(String s) {
                            Log.d("", "shortLinkJoin response," + s);
                        }
                    });
                }
            } else {
                _initModule(finalSiteName);
                _initWebView(finalSiteName);
                _registerJSHandler();
            }


        } else {
            _initModule(null);
            _initWebView(null);
            _registerJSHandler();
        }
    }

    /**
     * Reads the launching intent; a "site_name" without a "join_link" is ignored, and the
     * default-site path in _initData runs instead.
     */
    private void _parseLink(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(null != bundle) {
            mShortLink = bundle.getString("join_link");
            if(!TextUtils.isEmpty(mShortLink)) {
                mbShortLinkFromOtherApp = true;
                String siteName = bundle.getString("site_name");
                mCurSiteName = siteName;
                _verifySite(siteName, true);
            }
        }
    }

    /**
     * The SDK must be initialised before setOption; both use the same site name, falling back to
     * mszSiteName when the argument is null or empty.
     */
    private void _initModule(String sitename){
        if(!TextUtils.isEmpty(sitename)){
            mAppkey = sitename;
            mOption = sitename;
        } else {
            mAppkey = mszSiteName;
            mOption = mszSiteName;
        }
        MtgUISDK.getInstance().initUISDK(getApplicationContext(), mAppkey);
        // option 0: site name
        MtgUISDK.getInstance().setOption(0, mOption);
    }

    private void _initWebView(String sitename) {
        // Private app directory used as the WebView application cache path below.
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        if(!TextUtils.isEmpty(sitename)){
            mWebViewUrl = String.format("%1$s/mobile/index", sitename);
        } else {
            mWebViewUrl = String.format("%1$s/mobile/index", mszSiteName);
        }

        mWebView.loadUrl(mWebViewUrl);


        // 打开本地缓存提供JS调用,至关重要
        mWebView.getSettings().setDomStorageEnabled(true);
        //开启 Application Caches 功能
        mWebView.getSettings().setAppCacheEnabled(true);//页面缓存
        // 设置 Application Caches 缓存目录
        mWebView.getSettings().setAppCachePath(cacheDirPath);//缓存地址
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//无空白边框

        // onJsAlert is called when a JavaScript alert box is to be show
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle("Alert");
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // Not cancelable, so the page's script stays blocked until OK calls confirm;
                // returning true tells the WebView the alert has been handled here.
                alertDialog.setCancelable(false);
                alertDialog.create().show();
                return true;
            }
        });
    }

    /**
     * Each handler answers the page right away, then acts. The names must match what the page
     * calls; bridge calls made before the bridge exists would go nowhere, so onCreate calls this
     * first.
     */
    private void _registerJSHandler() {
        if(null == mTBNJSBridge) {
            mTBNJSBridge = new TBNJSBridge(mWebView);

            // 注册handler: setWhiteStatusColor
            mTBNJSBridge.registerHandler("setWhiteStatusColor", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = setWhiteStatusColor , msgData from web = " + msgData);

                    // Stored so that later focus and visibility changes keep the page's choice.
                    mIsDarkStatusBarMode = false;
                    MtgUIScreenUtils.updateSystemStatusBarUI(MainActivity.this, mIsDarkStatusBarMode);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("setWhiteStatusColor response to js");

                }
            });

            // 注册handler: setBlackStatusColor
            mTBNJSBridge.registerHandler("setBlackStatusColor", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = setBlackStatusColor , msgData from web = " + msgData);

                    mIsDarkStatusBarMode = true;
                    MtgUIScreenUtils.updateSystemStatusBarUI(MainActivity.this, mIsDarkStatusBarMode);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("setBlackStatusColor response to js");
                }
            });

            // 注册handler: joinMeeting
            mTBNJSBridge.registerHandler("joinMeeting", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(final String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = joinMeeting submitFromWeb, msgData from web = " + msgData);

                    // The response goes back before the join checks, so the page gets it even when
                    // the join is skipped.
                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("joinMeeting response to js");

                    //防止当用户加入会议时，重复去点击加入会议按钮，导致多次进入会议
                    if (mMyApp.getIsClickJoin())
                    {
                        //当前处于移动网络时显示dialog提示
                        if(MtgNetworkUtils.isMobile(MainActivity.this))
                        {
                            // On mobile data, dialog id 4 asks first; the same id is used to close
                            // it from either button, and only OK joins.
                            mdlgMgr.showDialog(4,
                                    MainActivity.this,
                                    R.string.contentDescription,
                                    R.string.dlg_msg_check_mobile_network,
                                    R.string.cancel,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mdlgMgr.closeDlg(4);
                                        }
                                    }, R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            _joinMeeting(msgData);
                                            mdlgMgr.closeDlg(4);
                                        }
                                    });
                        }
                        else
                        {
                            _joinMeeting(msgData);
                        }
                    }

                }
            });

            // 注册handler: scan
            mTBNJSBridge.registerHandler("scan", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = scan submitFromWeb, msgData from web = " + msgData);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("scan response to js");

                    // The scanner's link comes back through onActivityResult under REQUEST_SCAN.
                    Intent openCameraIntent = new Intent(MainActivity.this, ScannerActivity.class);
                    startActivityForResult(openCameraIntent, BaseConstants.REQUEST_SCAN);


                }
            });

            // 注册handler: overLoad
            mTBNJSBridge.registerHandler("overLoad", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = overload submitFromWeb, msgData from web = " + msgData);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("overload response to js");

                    // Called by the page once it has loaded; this is how a first-time short link
                    // reaches the page after _verifySiteSuccess loads it.
                    if(!TextUtils.isEmpty(mShortLink)) {
                        mTBNJSBridge.callHandler("shortLinkJoin", mShortLink, new ITBJSResponse2NativeCallListener() {
                            @Override
                            public void TBJSResponse2NativeCall_onResponseCallBack(String s) {
                                Log.d("", "shortLinkJoin response," + s);
                            }
                        });
                    }

                }
            });


            // 注册handler: switchSite
            mTBNJSBridge.registerHandler("switchSite", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = switchSite submitFromWeb, msgData from web = " + msgData);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("switchSite response to js");

                    // Same flow as onSetSiteAfterFailed; the result is handled under
                    // REQUEST_SET_SITE.
                    Intent intent = new Intent(MainActivity.this, SetSiteActivity.class);
                    startActivityForResult(intent, BaseConstants.REQUEST_SET_SITE);
                    overridePendingTransition(R.anim.anim_set_site_popup, R.anim.anim_set_site_shrink);
                }
            });

            // 注册handler: shareMeetingInfo
            mTBNJSBridge.registerHandler("shareMeetingInfo", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = shareMeetingInfo submitFromWeb, msgData from web = " + msgData);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("shareMeetingInfo response to js");

                    // The share data is parsed before the panel is shown and animated in, so the
                    // panel opens already filled.
                    mShareView.parseShareData(msgData);
                    mflShareToThirdContainer.setVisibility(View.VISIBLE);
                    mShareView.startAnimation(true);
                }
            });

            // 注册handler: versionInfo
            mTBNJSBridge.registerHandler("versionInfo", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = versionInfo submitFromWeb, msgData from web = " + msgData);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("versionInfo response to js");

                    // Builds a JSON string for the page. Example: versionCode 12 and name "1.2"
                    // with no update give
                    // {"versionCode":12,"versionName":"1.2","hasNewVersion":false}. If the package
                    // lookup fails, an empty string is sent.
                    boolean bNewVersion = mUpdateManager.isHasNewVersion();
                    String strPackageInfo = "";
                    String packageName = MainActivity.this.getPackageName();

                    try {
                        PackageInfo packageInfo = MainActivity.this.getPackageManager()
                                .getPackageInfo(packageName, 0);

                        String format_info = bNewVersion
                                ? "{\"versionCode\":%1$s,\"versionName\":\"%2$s\",\"hasNewVersion\":true}"
                                : "{\"versionCode\":%1$s,\"versionName\":\"%2$s\",\"hasNewVersion\":false}";

                        strPackageInfo = String.format(format_info, packageInfo.versionCode, packageInfo.versionName);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    mTBNJSBridge.callHandler("updateVersionInfo", strPackageInfo, new ITBJSResponse2NativeCallListener() {
                        @Override
                        public void TBJSResponse2NativeCall_onResponseCallBack(String s) {
                            Log.d("", "updateVersionInfo response," + s);
                        }
                    });

                }
            });

            // 注册handler: updataNewVirson
            mTBNJSBridge.registerHandler("updataNewVirson", new ITBN2JSHandler() {
                // Per-handler debounce flag: after a call, further calls within 1000 ms are
                // dropped and get no response.
                boolean bClick = true;
                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = updataNewVirson submitFromWeb, msgData from web = " + msgData);

                    if(bClick) {
                        responseCallback.TBJSResponse2NativeCall_onResponseCallBack("versionInfo response to js");
                        bClick = false;

                        // Re-checks the default site only to refresh the update check, with both
                        // prompt flags off.
                        _checkUpdate(mszSiteName, false, false);

                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    bClick = true;
                                }
                            }
                        };
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                }
            });

            // 注册handler: contact
            mTBNJSBridge.registerHandler("contact", new ITBN2JSHandler() {
                // Same 1000 ms debounce as updataNewVirson, kept in this handler's own field.
                boolean bClick = true;
                @Override
                public void TBN2JS_handle(final String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = contact submitFromWeb, msgData from web = " + msgData);
                    if(bClick) {
                        bClick = false;
                        responseCallback.TBJSResponse2NativeCall_onResponseCallBack("versionInfo response to js");
                        // The trimmed text is used as the phone number; empty text shows nothing
                        // but still arms the debounce.
                        final String phone = msgData.trim();
                        if( phone != null && phone.trim().length() > 0) {

                            // If CALL_PHONE is missing, this requests it and no dialog shows this
                            // time; the result goes through onRequestPermissionsResult, where a
                            // denial finishes the activity.
                            if( _checkSelfPermission(Manifest.permission.CALL_PHONE, PERMISSION_REQ_ID_CALL)) {
                                // Dialog id 5 shows the number; only Cancel closes it, and Call
                                // starts a direct call to "tel:<number>".
                                mdlgMgr.showDialog(5,
                                        MainActivity.this,
                                        null,
                                        phone,
                                        MainActivity.this.getResources().getString(R.string.cancel),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mdlgMgr.closeDlg(5);
                                            }
                                        },MainActivity.this.getResources().getString(R.string.call),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                                                intent.setData(Uri.parse("tel:" + phone));
                                                MainActivity.this.startActivity(intent);
                                            }
                                        });

                            }
                        }

                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    bClick = true;
                                }
                            }
                        };
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            });

            // 注册handler: cancleShortLink
            mTBNJSBridge.registerHandler("cancleShortLink", new ITBN2JSHandler() {

                @Override
                public void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback) {
                    Log.i(TAG, "TBN2JS_handle = cancleShortLink submitFromWeb, msgData from web = " + msgData);

                    responseCallback.TBJSResponse2NativeCall_onResponseCallBack("versionInfo response to js");
                    // A link that came from another app ends the app; a scanned link is dropped
                    // and the SDK and page return to the default site. With no link pending,
                    // nothing happens.
                    if(!TextUtils.isEmpty(mShortLink)) {
                        if(mbShortLinkFromOtherApp) {
                            mbShortLinkFromOtherApp = false;
                            mShortLink = null;

                            MtgUISDK.getInstance().unInitUISDK();
                            ((MyApp)getApplicationContext()).exitApp();
                        } else {
                            mShortLink = null;
                            MtgUISDK.getInstance().unInitUISDK();
                            _initWebView(mszSiteName);
                            _initModule(mszSiteName);
                            _registerJSHandler();
                        }
                    }

                }
            });
        }

    }

    /**
     * Clears the join-allowed flag before joining, so repeated joinMeeting calls from the page are
     * ignored until MeetingListener sets it back.
     */
    private void _joinMeeting(final String token) {
        // [3]加入Meeting并处理Meeting
        //防止当用户加入会议时，重复去点击加入会议按钮，导致多次进入会议
        mMyApp.setIsClickJoin(false);

        MtgUISDK.getInstance().setMeetingListener(new MeetingListener());
        MtgUISDK.getInstance().joinMeeting(token, null, null, 0, null, null);
    }

    /**
     * Keeps MyApp's in-meeting and join-allowed flags in step with the SDK's meeting lifecycle.
     */
    private class MeetingListener implements IMtgUIMeetingListener {

        @Override
        public void onMeetingCreated(long result, String meetingId) {

        }

        @Override
        public void onMeetingJoined(long result, MtgUser localUser) {

            // A result of 0 means joined, so join stays blocked; any other result re-enables
            // joining.
            if (0 == result)
            {
                mMyApp.setIsInMeeting(true);
                mMyApp.setIsClickJoin(false);
            }
            else
            {
                mMyApp.setIsInMeeting(false);
                mMyApp.setIsClickJoin(true);
            }

        }

        @Override
        public void onMeetingLeft(long result) {

            mMyApp.setIsInMeeting(false);
            mMyApp.setIsClickJoin(true);
            // Leaving or closing also removes the listener; _joinMeeting sets a new one on the
            // next join.
            MtgUISDK.getInstance().setMeetingListener(null);
        }

        @Override
        public void onMeetingClose(long result) {

            mMyApp.setIsInMeeting(false);
            mMyApp.setIsClickJoin(true);
            MtgUISDK.getInstance().setMeetingListener(null);
        }

        @Override
        public void onMeetingDisconnect(long result) {

            // A disconnect re-enables joining but keeps this listener registered.
            mMyApp.setIsInMeeting(false);
            mMyApp.setIsClickJoin(true);
        }

        @Override
        public void onUserJoined(MtgUser user) {

        }

        @Override
        public void onUserUpdate(MtgUser user) {

        }

        @Override
        public void onUserLeft(MtgUser user) {

        }

        @Override
        public Object onNotification(int msgID, Object data) {
            // Every notification is treated as share info, whatever msgID is. The view is kept so
            // onActivityResult can pass results to it, and it is returned to the SDK.
            MtgUIShareInfo tInfo = (MtgUIShareInfo)data;
            mShareFromMeetingView = new ShareFromMeetingView(tInfo);
            return mShareFromMeetingView;
        }
    }



    ///////////////////////////////////////////////////////////////////////
    ///////////////////////// 7 权限 begin ///////////////////////////
    ///////////////////////////////////////////////////////////////////////

    private void _checkSelfAllPermission()
    {
        // requests only the first missing permission; the next one is requested from onRequestPermissionsResult
        if (_checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_STORAGE)
                && _checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA)
                && _checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)
                && _checkSelfPermission(Manifest.permission.CALL_PHONE, PERMISSION_REQ_ID_CALL)
                && _checkSelfPermission(Manifest.permission.READ_PHONE_STATE, PERMISSION_REQ_ID_READ_PHONE_STATE)) {
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request and returns false, and the outcome arrives later in
     * onRequestPermissionsResult under requestCode.
     */
    private boolean _checkSelfPermission(String permission, int requestCode) {
        boolean bSelfPermission = false;
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{permission},
                    requestCode);
        }
        else {
            bSelfPermission = true;
        }
        return bSelfPermission;
    }


}
