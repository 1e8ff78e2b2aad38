/*
 * Runs the app's launch screen and drives a chain of steps before handing off to the main
 * navigator page. After an optional privacy consent panel and a one-time permission prompt, it
 * checks the network, fetches config-center data and native resources (each with its own timeout),
 * and loads upgrade info. It then runs cloud certification or a visitor web login, logs in to the
 * quote service and waits for connection statuses. Almost every step hands off through
 * PbStartHandler messages posted to the main thread, so background timers and callbacks never
 * touch views directly. The handler, the upgrade manager and the register manager are linked to
 * this activity only between onResume and onPause.
 */
package com.galrero.pbmobile.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.engine.external.ActivityInfo;
import com.bonree.agent.android.engine.external.Instrumented;
import com.bonree.agent.android.engine.external.MethodInfo;
import com.bonree.agent.android.engine.external.WebViewInstrumentation;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.broadcast.PbLimitBroadCastReceiver;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbPermissionDialog;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.home.PbBindDialog;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.settings.PbHqLoginActivity;
import com.galrero.pbmobile.startup.newfutures.NewFutresManager;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.upgrade.PbConfigCenterUtils;
import com.galrero.pbmobile.upgrade.PbHomePageConfigUtils;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbUmengMonitor;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.pbmobile.ytz.PbYTZNotificationManager;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

@Instrumented
public class PbStartupActivity extends FragmentActivity {
    /**
     * Log tag string; the shown code never reads it, since PbLog calls here pass their own tags.
     */
    private static final String TAG = "PbStartupActivity";

    // msg define
    private static final int MSG_CHECK_RESOURCES = 10; // 检查资源
    private static final int MSG_CHECK_CERTIFY = 11; // 云认证或登录行情
    private static final int MSG_HQ_TIMEOUT = 12; // 登录行情超时

    // startup define
    public static boolean isStartupActivityFirstLaunched = true; // 启动页是否第一次启动
    /**
     * Listener looked up by uiPageId in onResume and onPause; startHandler is attached to it only
     * while the activity is in the foreground.
     */
    private PbUIListener uiListener;
    private PbEngine jsEngine;
    private Context activityContext;
    /**
     * Holder that queryModule fills with the quote module; created in onCreate and again lazily in
     * reloginHq and reconnectHq if it is null.
     */
    private PbModuleObject moduleObject;
    private ImageView startupImage;
    private RelativeLayout certifyLayout;
    private RelativeLayout progressLayout;
    /**
     * Hosts the visitor web login page; it is created in onCreate or in loginVisitor, attached to
     * certifyLayout and also used for back-key navigation.
     */
    private PbWebView webView;
    int engineId;
    int engineParam;
    int uiPageId;
    /**
     * The privacy and agreement texts, link titles, URLs and button labels below are loaded from
     * the privacy config each time needPrivacyConfirm runs, and showPrivacy reads them.
     */
    String privacyPolicyMsg;
    String privacyPolicyUrl;
    String privacyPolicyUrlTitle;
    String userAgreementMsg;
    String userAgreementUrl;
    String userAgreementUrlTitle;
    String rejectButtonTitle;
    String acceptButtonTitle;
    private ProgressBar progressBar;
    /**
     * Created fresh by each requestConfigCenter call and reused by requestNativeData and
     * onConfigLoaded, so those two must run after it.
     */
    private PbConfigCenterUtils configCenterUtils;

    //引导页
    FrameLayout introContainer;
    ViewPager introPager;
    private Dialog loadingDialog;
    private Timer pageTimer;
    /**
     * Set by stopLoading so that the intro pager's page-2 selection no longer shows the loading
     * dialog; it is never reset to false.
     */
    volatile boolean stopped;
    /**
     * Quote-login timeout timer; startHqTimeout replaces it and cancelHqTimeout cancels it and
     * sets it to null.
     */
    private Timer startupTimeoutTimer = null;
    /**
     * Created in onCreate and set to null in onDestroy, so every sender checks it for null before
     * use after that point.
     */
    PbStartHandler startHandler;

    /**
     * Registered in onResume and unregistered in onPause; a null value means no receiver is
     * registered at the moment.
     */
    PbLimitBroadCastReceiver limitReceiver;
    protected LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 照片资源
     */
    int[] introImageIds = new int[]{};
    /**
     * 照片下的文本字样
     */
    String[] introTexts = new String[]{};
    /**
     * Number of taps on the privacy "next page" control; at five taps the agree buttons are shown
     * even if the user never reaches the bottom.
     */
    private int nextClickCount = 0;
    private boolean agreeButtonEnabled = false;
    private RxPermissions rxPermissions;
    private Disposable permissionDisposable;
    private PbPermissionDialog permissionDialog;
    private boolean hasNewVersion;
    private String visitorUrl;
    private View privacyView;
    private View nextPageView;
    private PbLinearlayout confirmLayout;

    /**
     * Both heights are in pixels: scrollViewHeight stays 0 until the first layout pass, and
     * contentHeight is measured once in showPrivacy.
     */
    int scrollViewHeight = 0;  /*布局一屏高度*/
    int contentHeight = 0;/*内容总高度*/
    /**
     * Highest progress value shown so far; setProgressWithHint only ever raises it.
     */
    int progressValue = 0;

    /**
     * Runs only from onConfigLoaded, after the config data has been handled, because several of
     * these initializers read settings from it; saveDefaultDemolitionNum has to run before
     * initSettingsFromConfigCenter in this order.
     */
    private void initGlobalData() {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbMineHQDataManager.getInstance().setContextAndData(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().initIndexFromFile(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(PbMobileApplication.getInstance());
        PbThemeManager.getInstance().checkUpgrade(); // 检查版本更新
        PbRegisterManager.getInstance().initH5Data();
        saveDefaultDemolitionNum();
        PbGlobalData.getInstance().initSettingsFromConfigCenter();
    }

    /**
     * Writes 0 to DEFAULT_CHAIDAN_NUM_QH only when isQhSupportDemolitionOrder() is false; when it
     * is true, the stored value is left alone.
     */
    private void saveDefaultDemolitionNum() {
        if (!PbGlobalData.getInstance().isQhSupportDemolitionOrder()) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
        }
    }

    private int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        } else {
            return 0;
        }
    }

    private void checkCloudCertify() {
        // Certification is skipped only when there is a new version and intro pages exist; with
        // the empty introImageIds this test always passes, so doCloudCertify(true) runs.
        if (!hasNewVersion || introImageIds.length <= 0) {
            PbRegisterManager.getInstance().doCloudCertify(true);
        }
    }

    private void stopLoading() {
        // Set first so that a page selection arriving at the same time will not reopen the dialog
        // that is about to be dismissed.
        stopped = true;
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the consent panel: each configured message is followed by its link title, which gets
     * a theme color and a click span that opens the matching URL. The agree and refuse buttons
     * stay hidden behind a "next page" control until the text is fully shown, scrolled to the end,
     * or paged through five times.
     */
    protected void showPrivacy() {
        privacyView = findViewById(R.id.rlayout_privacy);
        privacyView.setVisibility(View.VISIBLE);
        // 标题
        String title = PbGlobalData.getInstance().readFieldFromPrivacy("title");
        PbTextView ptv_title = (PbTextView) findViewById(R.id.ptv_privacy_title);
        ptv_title.setText(title);


        // 内容
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // A link is added only if its message text is non-empty; the spans cover just the appended
        // title, from linkStart to linkEnd, so the plain message before it cannot be clicked.
        if (!TextUtils.isEmpty(privacyPolicyMsg)) {
            spannable.append(privacyPolicyMsg);
            int linkStart = spannable.length();
            spannable.append(privacyPolicyUrlTitle);
            int linkEnd = spannable.length();
            spannable.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")),
                    linkStart, linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                                  @Override
                                  public void onClick(View widget) {
                                      openUrl(privacyPolicyUrl);
                                  }
                              }, linkStart, linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(userAgreementMsg)) {
            spannable.append(userAgreementMsg);
            int linkStart = spannable.length();
            spannable.append(userAgreementUrlTitle);
            int linkEnd = spannable.length();
            spannable.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")),
                    linkStart, linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                                  @Override
                                  public void onClick(View widget) {
                                      openUrl(userAgreementUrl);
                                  }
                              }, linkStart, linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A line break follows only the agreement block, so when both blocks are present the
            // privacy link runs straight into the agreement text.
            spannable.append("\n");
        }
        PbTextView ptv_content = (PbTextView) findViewById(R.id.ptv_privacy_content);
        // LinkMovementMethod is required for the ClickableSpan onClick calls to fire when a link
        // is tapped inside the TextView.
        ptv_content.setMovementMethod(LinkMovementMethod.getInstance());
        ptv_content.setText(spannable);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nsv_content);
        nextPageView = findViewById(R.id.next_page);
        confirmLayout = (PbLinearlayout) findViewById(R.id.layout_confirm);
        PbTextView refuseView = (PbTextView) findViewById(R.id.btn_refuse);
        PbTextView agreeView = (PbTextView) findViewById(R.id.btn_agree);
        if(!TextUtils.isEmpty(rejectButtonTitle)){
            refuseView.setText(rejectButtonTitle);
        }
        if(!TextUtils.isEmpty(acceptButtonTitle)){
            agreeView.setText(acceptButtonTitle);
        }
        refuseView.setOnClickListener(this::onRefuseClick);
        agreeView.setOnClickListener(this::onAgreeClick);
        // Measured before layout and not measured again, so every later check compares against
        // this single value.
        contentHeight = getTotalHeight(ptv_content);
        // Starts in the disabled state: "next page" is visible and the confirm buttons are hidden
        // until a later check turns them on.
        setAgreeEnabled(false);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int currHeight = scrollView.getMeasuredHeight();
                // Layout changes that leave the measured height the same are ignored, so the
                // enable check runs only on the first layout and on real resizes.
                if (scrollViewHeight > 0) {/* 检测高度是否发生变化，如果没有发生变化不做操作*/
                    if (scrollViewHeight == currHeight) {
                        return;
                    }
                }
                scrollViewHeight = scrollView.getMeasuredHeight();
                // If one screen can hold all the text (for example viewport 1200 px, content 900
                // px), no scrolling is needed and the buttons are turned on right away.
                if (scrollViewHeight >= contentHeight) {/*能显示所有内容*/
                    setAgreeEnabled(true);
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: viewport 800 px, content 2000 px; scrollY 1200 gives 1200 + 800 = 2000,
                // which counts as the bottom and turns the buttons on.
                if (scrollY + scrollViewHeight >= contentHeight) {/*已滑動到底部*/
                    setAgreeEnabled(true);
                }
            }
        });
        nextPageView.setOnClickListener(new View.OnClickListener() { /*点击下一页*/
            @Override
            public  void onClick(View v) {
                MethodInfo.onClickEventEnter(v, PbStartupActivity.class);
                // Each tap moves one viewport down; once a full page would reach or pass the end,
                // it jumps to contentHeight so it lands at the bottom.
                if (scrollView.getScrollY() + scrollViewHeight < contentHeight) {
                    scrollView.scrollBy(0, scrollViewHeight);
                } else {/* 滚动到底部*/
                    scrollView.scrollTo(0, contentHeight);
                }
                nextClickCount++;
                // The fallback counter applies only while the buttons are still disabled; taps
                // after that are counted but change nothing.
                if (nextClickCount >= 5
                        && !agreeButtonEnabled) {
                    setAgreeEnabled(true);
                }
                MethodInfo.onClickEventEnd();
            }
        });
    }

    final void onRefuseClick(View view) {
        refusePrivacy();
    }

    /**
     * Consent is saved right away when no mark URL is configured; otherwise confirmPrivacy is
     * passed as the callback of the HTTP request. In both cases the panel hides and the permission
     * step starts at once, without waiting for that request.
     */
    final void onAgreeClick(View view) {
        String privacyUrl = PbGlobalData.getInstance().getPrivacyPoliciesMarkUrl();
        if (!TextUtils.isEmpty(privacyUrl)) {
            PbPrivacyPoliciesUtils.sendHttpRequest(privacyUrl,this::confirmPrivacy);
        } else {
            confirmPrivacy();
        }
        hidePrivacy();
        showPermissionDialog();
    }

    /**
     * Guarded so that repeated onResume calls do not register a second receiver;
     * mLocalBroadcastManager must be set before this call, as onResume does.
     */
    private void registerLimitReceiver() {
        if (null != limitReceiver) {
            return;
        }
        limitReceiver = new PbLimitBroadCastReceiver();

        IntentFilter filter = new IntentFilter("hqLimitReConnect");
        mLocalBroadcastManager.registerReceiver(limitReceiver, filter);
    }
    private void unregisterLimitReceiver() {
        if (null != limitReceiver) {
            mLocalBroadcastManager.unregisterReceiver(limitReceiver);
            limitReceiver = null;
        }
    }
    /**
     * Gets the full text height by measuring the view with the screen width as an AT_MOST limit
     * and a height spec of 0, which is UNSPECIFIED mode, so the height is not capped. Returns 0
     * for a null view.
     */
    public int getTotalHeight(TextView textView) {
        if (textView == null) {
            return 0;
        }
        int totalHeight = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels - PbViewTools.dip2px(this, 0);
        int mWidthMeasureSpec =View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int mHeightMeasureSpec = 0;
        textView.measure(mWidthMeasureSpec, mHeightMeasureSpec);
        totalHeight = totalHeight + textView.getMeasuredHeight();
        return totalHeight;
    }

    /**
     * Opens the URL in the H5 native page through a UI command; an empty or null URL does nothing.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            PbUIManager.getInstance().execUICommand(new PbUICommand(
                    PbUIPageDef.PBPAGE_ID_H5_NATIVE, this,
                    intent, false));
        }
    }

    /**
     * Posted to startHandler so the change runs on the main thread even when a listener calls it;
     * startHandler must already exist, which onCreate ensures before the panel can be shown.
     */
    private void setAgreeEnabled(boolean enabled) {
        startHandler.post(new Runnable() {
            @Override
            public void run() {
                agreeButtonEnabled = enabled;
                //底部按钮
                if (enabled) {
                    if (nextPageView != null) {
                        nextPageView.setVisibility(View.GONE);
                    }
                    if (confirmLayout != null) {
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (nextPageView != null) {
                        nextPageView.setVisibility(View.VISIBLE);
                    }
                    if (confirmLayout != null) {
                        confirmLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    protected void hidePrivacy() {
        if (privacyView != null) {
            privacyView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the current config version as accepted; needPrivacyConfirm then reports false until
     * the config version goes above this number.
     */
    public void confirmPrivacy() {
        String lastVersion = PbGlobalData.getInstance().readFieldFromPrivacy("version");
        savePrivacyVersion(lastVersion);
    }

    /**
     * Refusing exits the whole app instead of letting startup go on.
     */
    public void refusePrivacy() {
        hidePrivacy();
        PbActivityStack.getInstance().AppExit(false);
    }

    /**
     * The onCreate body is wrapped in start and end trace calls, and each early return ends the
     * trace itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        activityContext = this;
        PbMobileApplication.APP_STATUS = 1;
        super.onCreate(savedInstanceState);
        // Saves the launch intent before any early return so the modular logic can read it even
        // when startup is skipped.
        PbSDKModular.getInstance().saveModularIntent(getIntent());
        PbActivityStack.getInstance().addActivity(this);
        // A second instance in the same process skips the UI: proceedToMain(false) forwards any
        // launch data, or otherwise just finishes this activity.
        if (!isStartupActivityFirstLaunched) {
            proceedToMain(false);
            ActivityInfo.endTraceActivity(this.getClass().getName());
            return;
        }
        // Set before the modular check so that only the very first creation can ever run the full
        // startup flow.
        isStartupActivityFirstLaunched = false;


        // When modular startup is on and its loading has already finished, the main navigator
        // opens at once without showing any startup UI.
        if (PbSDKModular.getInstance().isModularBoolean() && PbSDKModular.getInstance().isStartLoadingFinish) {//如果自启动
            proceedToMain(true);
            ActivityInfo.endTraceActivity(this.getClass().getName());
            return;
        }

        // requestWindowFeature has to be called before setContentView, which is why the window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.pb_startup_activity);
        if(webView==null){
            webView = new PbWebView(this);
        }
        startupImage = (ImageView) findViewById(R.id.img_startup); // 启动页图片
        progressLayout = (RelativeLayout) findViewById(R.id.rlayout_progressbar);
        // Modular mode uses its own progress bar and shows a hint text; otherwise the default bar
        // is used and the hint view is left as it is.
        if (PbSDKModular.getInstance().isModularBoolean()) {
            TextView tv = (TextView) findViewById(R.id.pb_modular_progress_hint);
            tv.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) findViewById(R.id.pb_modular_progressbar);
        }else{
            progressBar = (ProgressBar) findViewById(R.id.pbprogressbar);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }
        moduleObject = new PbModuleObject();
        // This page id is used to register as the top UI page and to look up uiListener in
        // onResume, onPause and onDestroy.
        uiPageId = PbUIPageDef.PBPAGE_ID_LOADING;

        // 初始化云认证或静默登陆控件
        certifyLayout = (RelativeLayout) findViewById(R.id.rlayout_certify);
        // Has to exist before onAppStarted can call back into initStartup, because the privacy
        // panel and the message senders all post through it.
        startHandler = new PbStartHandler(this);
        // Startup goes on only when PbAppProtector calls onStartClick; nothing past this point
        // runs until it does.
        new PbAppProtector().onAppStarted(this, this::onStartClick);
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    final void onStartClick(View view) {
        initStartup();
    }

    /**
     * Records whether this is a new version, starts loading the startup image, attaches the
     * bind-account dialog, and then either shows the privacy panel or goes straight to the
     * permission step.
     */
    private void initStartup() {
        hasNewVersion = PbGlobalData.getInstance().isNewVersion();
        boolean isModularBoolean = PbSDKModular.getInstance().isModularBoolean();
        if (!isModularBoolean) {
            // Intro pages are skipped in modular mode and need both a new version and at least one
            // intro image.
            if (hasNewVersion && introImageIds.length > 0) {
                initIntroPages();
                introContainer.setVisibility(View.VISIBLE);

            }
        }
        new StartupImgLoader(this, startupImage, isModularBoolean);
        PbBindAccountManager.getInstance().setBindPropDialog(new PbBindDialog());
        if (needPrivacyConfirm()) {
            showPrivacy();
        } else {
            showPermissionDialog();
        }
    }

    /**
     * The preference ShowPermission defaults to -1; 1 means the user tapped enable and 2 means
     * they declined or a permission was denied. Once 1 or 2 is stored, the dialog is skipped and
     * the resource check starts.
     */
    private void showPermissionDialog(){
        int showPermission =  PbPreferenceEngine.getInstance().
                getInt("MySettingConfig", "ShowPermission", -1);
        if(showPermission!=2&&showPermission!=1) {//如果没有弹窗过
             permissionDialog = new PbPermissionDialog(PbStartupActivity.this).builder();
            permissionDialog
                    .setCanceledOnTouchOutside(false)
                    .setConfig("")
                    .setPositiveButton("开启权限", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MethodInfo.onClickEventEnter(v, PbStartupActivity.class);
                            PbPreferenceEngine.getInstance().
                                    saveInt("MySettingConfig", "ShowPermission", 1);
                            // Stores 1 before the system prompt appears, so the custom dialog is
                            // not shown again even if the user leaves during the prompt.
                            requestPermissions();
                            MethodInfo.onClickEventEnd();
                        }
                    }).setNegativeButton( "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, PbStartupActivity.class);
                    PbPreferenceEngine.getInstance().
                            saveInt("MySettingConfig", "ShowPermission", 2);
                    // Declining still goes on to the resource check; permissions are not needed
                    // for startup to continue.
                    sendCheckResourcesMsg();
                    MethodInfo.onClickEventEnd();
                }
            }).show();
        }else{
            sendCheckResourcesMsg();
        }
    }

    /**
     * requestEachCombined merges the three results into one Permission. Denial stores 2; either
     * way the resource check is triggered from the subscriber, and the Disposable is kept so
     * onDestroy can cancel it.
     */
    private void requestPermissions(){
        PbLog.d("==>request permission");
        rxPermissions = new RxPermissions(this);
        permissionDisposable = rxPermissions.requestEachCombined("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                PbLog.d("RxPermission", "subscribe");
                if (permission.granted) {
                    PbLog.d("RxPermission", "granted");
                } else {
                    PbLog.d("RxPermission", "not granted");
                    PbPreferenceEngine.getInstance().
                            saveInt("MySettingConfig", "ShowPermission", 2);
                }
                sendCheckResourcesMsg();
            }
        });
    }


    /**
     * The bar only moves forward: if progressValue is 60 and a caller passes 5, the bar stays at
     * 60. The hint is updated only when its view exists, the config allows load messages, and the
     * new text is non-empty.
     */
    private void setProgressWithHint(int progress, String hint) {
        if (progressBar != null) {
            if (progressValue < progress) {//进度值只增不减
               progressValue = progress;
            }
            progressBar.setProgress(progressValue);
        }
        TextView tv = (TextView) findViewById(R.id.pb_modular_progress_hint);
        if (tv == null) {
            return;
        }
        if (!PbGlobalData.getInstance().isLoadProgressMsgShow()) {
            return;
        }
        if (!TextUtils.isEmpty(hint)) {
            tv.setText(hint);
        }
    }

    /**
     * Public entry to the same logic for callers outside this class; the handler uses
     * setProgressWithHint directly.
     */
    public void updateProgress(int progress, String hint) {
        setProgressWithHint(progress, hint);
    }

    /**
     * Swaps the web login area for the progress area once a login result arrives and the quote
     * login starts.
     */
    private void showProgressLayout() {
        certifyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void cancelNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName());
        super.onResume();
        // Only API 23 and above go on; older systems get a dialog that cannot be cancelled and
        // whose single button exits the app.
        if (Build.VERSION.SDK_INT > 22) {
            // The return value is ignored; the call is there to reload the privacy text fields
            // from config on each resume.
            needPrivacyConfirm();
            PbUIManager.getInstance().registerTop(uiPageId);
            uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
            if (null != uiListener) {
                // Attaches startHandler so that messages sent to this page id reach it; onPause
                // detaches it again.
                uiListener.regHandler(startHandler);
            }

            // 友盟统计
            PbUmengMonitor.uMengOnResume();
            PbUpgradeManager.getInstance().setUIHandler(startHandler);
            PbUpgradeManager.getInstance().setCurrentActivity(this);
            PbRegisterManager.getInstance().setUIHandler(startHandler);
            PbUpgradeManager.getInstance().checkWhetherClickUpdate();
            // Created lazily from the global context, and set back to null in onDestroy.
            if (null == mLocalBroadcastManager) {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
            }
            registerLimitReceiver();
        }else{
            new AlertDialog.Builder(this)
                    .setMessage("您当前的系统版本太低，请升级至安卓6.0及以上版本，如有疑问，请及时与客户经理联系。")
                    .setCancelable(false)
                    .setNegativeButton("确定", (dialog, which) -> PbActivityStack.getInstance().AppExit(false))
                    .create()
                    .show();
        }
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    @Override
    protected void onPause() {
        ActivityInfo.pauseActivity(this.getClass().getName());
        super.onPause();
        uiListener = PbUIManager.getInstance().getUIListener(uiPageId);
        if (null != uiListener) {
            uiListener.unRegHandler();
        }
        // 友盟统计
        PbUmengMonitor.uMengOnPause();
        // Nulling the handler and activity here stops the upgrade and register managers from
        // posting to a paused activity.
        PbUpgradeManager.getInstance().setUIHandler(null);
        PbUpgradeManager.getInstance().setCurrentActivity(null);
        PbRegisterManager.getInstance().setUIHandler(null);
        unregisterLimitReceiver();
        ActivityInfo.endPauseActivity(this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        // Disposing the permission subscription stops a late result from calling
        // sendCheckResourcesMsg after the activity is gone.
        if (permissionDisposable != null) {
            if (!permissionDisposable.isDisposed()) {
                permissionDisposable.dispose();
            }
        }
        cancelHqTimeout();
        if (startHandler != null) {
            // Clears queued messages and runnables, including ones posted by config callbacks;
            // afterwards the null checks in the senders and callbacks turn any late calls into
            // no-ops.
            startHandler.removeCallbacksAndMessages(null);
            startHandler = null;
        }
        PbActivityStack.getInstance().removeActivity(this);
        PbUpgradeManager.getInstance().onDestroy();
        PbUIManager.getInstance().unregUIListener(uiPageId);
        mLocalBroadcastManager = null;
        super.onDestroy();
    }

    /**
     * The 100 ms delay lets a closing dialog or the permission prompt settle before
     * checkResourceUpdate runs on the main thread.
     */
    private void sendCheckResourcesMsg() {
        if (startHandler != null) {
            Message msg = startHandler.obtainMessage();
            msg.what = MSG_CHECK_RESOURCES;
            startHandler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Sent right away, so checkCloudCertify runs as soon as the message queue reaches it.
     */
    private void sendCertifyMsg() {
        if (startHandler != null) {
            Message msg = startHandler.obtainMessage();
            msg.what = MSG_CHECK_CERTIFY;
            msg.sendToTarget();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the visitor web page's history; with no history left it
        // exits the app. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                PbActivityStack.getInstance().AppExit(false);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called once the quote connection is ready. It cancels the login timeout and, on a first
     * install with a startup image outside modular mode, shows the new-user pages, whose skip and
     * enter callbacks both open the main page.
     */
    private void showIntroOrMain() {
        updateProgress(95, "正在加载页面...");
        cancelHqTimeout();
        //自启动
        boolean isModularBoolean = PbSDKModular.getInstance().isModularBoolean();
        //是否是第一次安装
        boolean isFirstInstalled = PbGlobalData.getInstance().isFirstInstalled();
        boolean isStartupImgExist = PbGlobalData.getInstance().isStartupImgExist();
        if (!isModularBoolean && isFirstInstalled && isStartupImgExist) {
            new NewFutresManager(this, (ViewGroup) findViewById(R.id.fl_intro_container), this::onSkipClick, this::onEnterMainClick);
            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(false);
        } else {
            Log.d("onTextMessage"," pb start up activity. show main page");
            proceedToMain(true);
        }
    }

    final void onEnterMainClick(View view) {
        proceedToMain(true);
    }

    final void onSkipClick(View view) {
        proceedToMain(true);
    }

    /**
     * true opens the main navigator; false finishes this activity unless launch data or a notice
     * intent overrides it in launchMainCommand.
     */
    private void proceedToMain(boolean openMain) {
        launchMainCommand(openMain);
    }

    /**
     * Loads the privacy fields into the member strings as a side effect. Returns false when
     * neither message is configured; otherwise it compares the integer versions, for example saved
     * "0" against config "3" gives 3 > 0, which is true.
     */
    private boolean needPrivacyConfirm() {
        // 读取隐私条款配置
        privacyPolicyMsg = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyMsg");
        privacyPolicyUrl = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl");
        privacyPolicyUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrlTitle");
        userAgreementMsg = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementMsg");
        userAgreementUrl = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl");
        userAgreementUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrlTitle");
        rejectButtonTitle = PbGlobalData.getInstance().readFieldFromPrivacy("rejectButtonTitle");
        acceptButtonTitle = PbGlobalData.getInstance().readFieldFromPrivacy("acceptButtonTitle");

        boolean hasConfig = !TextUtils.isEmpty(privacyPolicyMsg)
                || !TextUtils.isEmpty(userAgreementMsg);
        if (!hasConfig) {
            return false;
        }
        // The saved value defaults to "0", so on a fresh install any positive config version asks
        // for consent.
        String lastVersion = getSavedPrivacyVersion();
        String version = PbGlobalData.getInstance().readFieldFromPrivacy("version");

        int lastVersionInt = PbSTD.StringToInt(lastVersion);
        int versionInt = PbSTD.StringToInt(version);
        return versionInt > lastVersionInt;
    }

    private String getSavedPrivacyVersion() {
        return PbPreferenceEngine.getInstance().
                getString("MySettingConfig", "PrivacyPolicyVersion", "0");
    }

    private void savePrivacyVersion(String version) {
        PbPreferenceEngine.getInstance().
                saveString("MySettingConfig", "PrivacyPolicyVersion", version);
    }

    /**
     * Runs on message 102, after the config comparison has been cached. It notifies the config
     * utils if they exist, initializes the global data, and then starts the certification step.
     */
    private void onConfigLoaded() {
        if (configCenterUtils != null) {
            configCenterUtils.onConfigCenterReady();
        }
        initGlobalData();
        sendCertifyMsg();
    }

    private void launchMainCommand(boolean openMain) {
        // URI data in the launch intent takes precedence; handleLaunchIntent has then already
        // opened the navigator, so nothing more is done here.
        if (handleLaunchIntent()) {
            return;
        }
        Intent intent;
        // A notice intent is passed through as is and forces openMain, so this activity opens the
        // navigator instead of finishing, even when called from the repeat-launch path.
        if (getIntent() != null && getIntent().hasExtra("fromYunNotice")) {
            intent = getIntent();
            openMain = true; // 从push过来的消息，不能finish掉
        } else {
            intent = new Intent();
        }
        if (openMain) {
            PbUICommand command = new PbUICommand(PbUIPageDef.PBPAGE_ID_FIRST_NAVIGATOR, this, intent, true);
            PbUIManager.getInstance().execUICommand(command);
        } else {
            finish();
        }
    }

    /**
     * 处理启动的Intent和url
     */
    private boolean handleLaunchIntent() {
        // Returns true whenever the intent has URI data, since both branches open the navigator.
        // Schemes that contain "pobopush" are turned into a notification intent; any other scheme
        // is treated as a share link.
        Uri uri = getIntent().getData();
        if (uri != null) {
            if (uri.getScheme() != null && uri.getScheme().contains("pobopush")) { /*通知类*/
                PbNotificationBean bean = PbYTZNotificationManager.getNofiBeanFromUrl(uri);
                PbLog.d("启动页接收通知", "schemeRouter: " + bean);
                Intent intent = PbYTZNotificationManager.getIntent(activityContext, bean);
                PbUICommand command;
                command = new PbUICommand(PbUIPageDef.PBPAGE_ID_FIRST_NAVIGATOR, this, intent, true);

                PbUIManager.getInstance().execUICommand(command);
            } else { /*分享类*/
                String flag = uri.getScheme() + "://";
                String szUrl = uri.toString().replace(flag, "");
                Intent intent = new Intent();
                intent.putExtra("SHARE_URL", szUrl);
                PbUICommand command = new PbUICommand(PbUIPageDef.PBPAGE_ID_FIRST_NAVIGATOR, this, intent, true);
                PbUIManager.getInstance().execUICommand(command);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the quote module only when it is not yet cached, resets the server choice with -1,
     * reconnects, and restarts the login timeout. If no module is found, a retry-or-exit dialog
     * appears.
     */
    private void reloginHq() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj != null) {
            ((PbHQService) moduleObject.mModuleObj).setSpecficServer(-1);
            ((PbHQService) moduleObject.mModuleObj).HQReConnect(-1);
            startHqTimeout();
        } else {
            cancelHqTimeout();
            showHqErrorDialog("行情组件加载失败！");
        }
    }

    /**
     * Same lookup as reloginHq, but it only reconnects and leaves the running timeout as it is; it
     * is used after a quote status 1 that is not handled as a login error.
     */
    private void reconnectHq() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj != null) {
            ((PbHQService) moduleObject.mModuleObj).HQReConnect(-1);
        } else {
            cancelHqTimeout();
            showHqErrorDialog("行情组件加载失败！");
        }
    }

    /**
     * First real startup step after consent and permissions; it sets progress to 5 and then checks
     * the network.
     */
    private void checkResourceUpdate() {
        updateProgress(5, "正在检查资源更新...");
        checkNetwork();
    }

    /**
     * With no active connection, a dialog that cannot be cancelled offers retry or exit. Retry
     * checks again and, if there is still no network, calls this method to show a new dialog, so
     * the loop continues until there is a connection or the user exits.
     */
    private void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        boolean networkOK = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        if (!networkOK) {
            new PbAlertDialog(this).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(false).setTitle("提示")
                    .setPositiveButton("确定", view -> onRetryNetworkClick(connectivityManager, view))
                    .setNegativeButton("退出",PbStartupActivity::onExitClick).setMsg(getNoNetworkMessage()).show();
        } else {
            requestConfigCenter();
        }
    }

    final void onRetryNetworkClick(ConnectivityManager cm, View view) {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isConnected){
            requestConfigCenter();
        } else {
            checkNetwork();
        }
    }

    static final void onExitClick(View view) {
        PbActivityStack.getInstance().AppExit(false);
    }

    /**
     * The timer runs on its own thread. After 2000 ms, if the config work flag is still false, it
     * calls the callback itself and then clearConfigCenterCallback, so startup goes on without the
     * config center.
     */
    private void requestConfigCenter() {
        // 从配置中心动态配置文件
        configCenterUtils = new PbConfigCenterUtils();
        configCenterUtils.requestConfigCenter(getApplicationContext(), configCenterCallback);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (!PbConfigCenterUtils.isWorkDone) {
                    PbLog.d("ConfigCenter", "cfg timeout");
                    configCenterCallback.onConfigCenterReady();
                    configCenterUtils.clearConfigCenterCallback();
                }
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * May be called on the timer thread, so it only posts requestNativeData to the handler; once
     * startHandler is null after onDestroy it does nothing.
     */
    private PbConfigCenterUtils.OnConfigCenterCallback configCenterCallback = new PbConfigCenterUtils.OnConfigCenterCallback() {
        @Override
        public void onConfigCenterReady() {
            if(startHandler==null){
                return;
            }
            startHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestNativeData();
                }
            });
        }
    };

    /**
     * Same timeout pattern as requestConfigCenter, but with a 10000 ms limit and the isNativeDone
     * flag.
     */
    private void requestNativeData() {
        configCenterUtils.batDownloadNativeData(getApplicationContext(), batNativeCallback);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (!PbConfigCenterUtils.isNativeDone) {
                    PbLog.d("ConfigCenter", "native timeout");
                    batNativeCallback.onBatNativeReady();
                    configCenterUtils.clearBatNativeCallback();
                }
            }
        };
        timer.schedule(task, 10000);
    }

    /**
     * Posts to the main thread; from there the H5 home-page config request and the upgrade-info
     * load both start.
     */
    private PbConfigCenterUtils.OnBatNativeCallback batNativeCallback = new PbConfigCenterUtils.OnBatNativeCallback() {
        @Override
        public void onBatNativeReady() {
            if (startHandler == null) {
                return;
            }
            startHandler.post(new Runnable() {
                @Override
                public void run() {
                    PbHomePageConfigUtils.getInstance().requestH5HomepageConfig(PbMobileApplication.getInstance());
                    loadAppUpdateInfo();
                }
            });
        }
    };

    private void loadAppUpdateInfo() {
        PbUpgradeManager.getInstance().loadAppUpdateInfo();
    }

    /**
     * Converts seconds to milliseconds, for example 30 → 30000 ms. The task cancels its own timer,
     * so the repeating schedule fires only once, and that run sends MSG_HQ_TIMEOUT.
     */
    private void startHqTimeout() {
        cancelHqTimeout();
        long delaySeconds = PbGlobalData.getInstance().getStartUpTimeoutSeconds() * 1000;
        startupTimeoutTimer = new Timer();
        startupTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startupTimeoutTimer.cancel();
                Message msg = new Message();
                msg.what = MSG_HQ_TIMEOUT;
                startHandler.sendMessage(msg);
            }
        }, delaySeconds, delaySeconds);
    }

    /**
     * Safe to call at any time; it always leaves startupTimeoutTimer null.
     */
    private void cancelHqTimeout() {
        if (startupTimeoutTimer != null) {
            startupTimeoutTimer.cancel();
        }
        startupTimeoutTimer = null;
    }

    /**
     * relogin true opens the quote login screen; false clears the stored quote account and kills
     * the process.
     */
    private void showHqLoginError(final String msg, final boolean relogin) {
        if (null != this && !this.isFinishing()) {
            new PbAlertDialog(activityContext).builder().setTitle("提示").setMsg(msg).setCancelable(false)
                    .setShowBackDialog(false)
                    .setCanceledOnTouchOutside(false).setNegativeButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                    if (relogin) {
                        startActivity(new Intent(PbStartupActivity.this, PbHqLoginActivity.class));
                    } else {
                        exitAppAndClearAccount();
                    }
                    MethodInfo.onClickEventEnd();
                }
            }).show();
        }
    }

    /**
     * The retry button runs reloginHq, which starts a new timeout; the other button exits the app.
     */
    private void showHqErrorDialog(final String msg) {
        if (null != this && !this.isFinishing()) {
            new PbAlertDialog(activityContext).builder().setTitle("提示").setMsg(msg).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("重新登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                    reloginHq();
                    MethodInfo.onClickEventEnd();
                }
            }).setNegativeButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                    PbActivityStack.getInstance().AppExit(false);
                    MethodInfo.onClickEventEnd();
                }
            }).show();
        }
    }

    /**
     * Overwrites the saved quote account and password with empty strings, finishes all activities,
     * and ends the process.
     */
    private void exitAppAndClearAccount() {
        // 清除客服端账号密码
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddressaccount", "");
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddresspassword", "");
        PbActivityStack.getInstance().finishAllActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Shows the web login area in place of progress and creates the JS engine and WebView once. It
     * then attaches the view to certifyLayout and loads the visitor URL, resolved by the engine.
     * The web page's results come back on startHandler as message 5000.
     */
    private void loginVisitor() {
        certifyLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        if (jsEngine == null) {
            jsEngine = new PbEngine(engineId, engineParam, startHandler, this);
        }
        if(webView==null){
            webView = new PbWebView(this);
        }
        ViewGroup.LayoutParams paramWebView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(paramWebView);

        // A view can have only one parent, so on a repeat visit it has to be removed from the old
        // parent before addView.
        if (webView.getParent() != null) { // 再次进入登录页：取下后重新加入，布局参数随之转换
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        certifyLayout.addView(webView);

        // The page reaches the engine through the JavaScript name "pbE".
        webView.addJsBridge(jsEngine, "pbE");
        webView.setWebChromeClient(new MyWebChromeClient(this));
        visitorUrl = "web1/modules/reg/index.html?visitor=1";
        webView.loadUrl(jsEngine.parseUrl(visitorUrl));
    }

    public boolean canGoBack() {
        return null != webView && webView.canGoBack();
    }

    public void goBack() {
        if (null != webView) {
            webView.goBack();
        }
    }

    /**
     * Replaces the WebView's own JS dialogs with app-styled ones; returning true means this class
     * will settle the JsResult.
     */
    @Instrumented
    class MyWebChromeClient extends WebChromeClient {
        private Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // Not cancelable and not closed by touching outside, so the only way out is a button
            // that confirms or cancels the JsResult, which the page is waiting on.
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                    result.confirm();
                    MethodInfo.onClickEventEnd();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                    result.cancel();
                    MethodInfo.onClickEventEnd();
                }
            }).show();
            return true;
        };

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                    result.confirm();
                    MethodInfo.onClickEventEnd();
                }
            }).show();
            return true;
        };

        @Override
        public void onProgressChanged(WebView webView, int newProgress){
            WebViewInstrumentation.setProgressChanged(webView, newProgress);
            super.onProgressChanged(webView, newProgress);
        }
    }

    /**
     * A null or empty error is replaced with "认证失败"; retrying loads the visitor login again.
     */
    private void showAuthErrorDialog(String error) {
        if (error==null||error.isEmpty()) {
            error = "认证失败";
        }
        new PbAlertDialog(activityContext).builder().setTitle("提示").setMsg(error).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("重新登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                loginVisitor();
                MethodInfo.onClickEventEnd();
            }
        }).setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MethodInfo.onClickEventEnter(view, PbStartupActivity.class);
                PbActivityStack.getInstance().AppExit(false);
                MethodInfo.onClickEventEnd();
            }
        }).show();
    }

    /**
     * Runs all startup steps on the main thread. It holds the activity through a WeakReference and
     * drops messages once that reference is cleared. Branches that return early skip the final
     * super.handleMessage call.
     */
    private class PbStartHandler extends PbHandler {
        WeakReference<PbStartupActivity> activityRef;

        public PbStartHandler(PbStartupActivity activity) {
            activityRef = new WeakReference<PbStartupActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            PbStartupActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 检查资源更新
                case MSG_CHECK_RESOURCES:
                    activity.checkResourceUpdate();
                    break;
                // 认证结果
                case 200:
                    String szInfo = (String) msg.obj;
                    int type = msg.arg1;
                    if (type == -1) {
                            activity.showAuthErrorDialog(szInfo);
                    } else if (type == -2) {
                        activity.loginVisitor();
                    } else if (type == -3) {
                        // A doLogin result of -1 means the quote component could not be loaded;
                        // any other result starts the timeout and waits for the 1004 statuses.
                        int localResult = PbRegisterManager.getInstance().doLogin(false, false);
                        if (localResult == -1) {
                            activity.showHqErrorDialog("行情组件加载失败！");
                        } else {
                            activity.startHqTimeout();
                            PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                            PbGlobalData.getInstance().deleteTokenFile();
                        }
                    } else if (type == 0 || type == 1) {
                            int result = PbRegisterManager.getInstance().doLogin(true, false);
                            if (result == -1) {
                                activity.showHqErrorDialog("行情组件加载失败！");
                            } else {
                                activity.startHqTimeout();
                            }
                    } else {
                        activity.showAuthErrorDialog("未知错误");
                    }
                    break;
                // 103 and 201 both carry a progress value in arg1 and a hint in obj; the progress
                // still only rises.
                case 103:
                    int stage = msg.arg1;
                    String progressInfo = (String) msg.obj;
                    activity.setProgressWithHint(stage,progressInfo);
                    break;
                case 201:
                    String updateInfo = (String) msg.obj;
                    int progress = msg.arg1;
                    activity.setProgressWithHint(progress, updateInfo);
                    break;
                // 升级完成
                case 102:
                    PbLog.e("upgrade", " update completed");
                    // The config read from local resources is compared with the global config JSON
                    // and the result is cached before onConfigLoaded needs it.
                    PbConfigCenterUtils.compareAndCacheInGlobalData(
                            PbConfigCenterUtils.readConfigCenterInPbRes(),
                            PbGlobalData.getInstance().getConfigCenterJson()
                    );
                    activity.onConfigLoaded();
                    break;
                case 1000:
                    Bundle data = msg.getData();
                    int moduleId = data.getInt("moduleId");
                    activity.stopLoading();
                    if (data != null) {//升级组件模块ID
                        // Only module 90006 data is passed to the upgrade manager; any other
                        // module id is ignored after the loading indicator is stopped.
                        if (90006 == moduleId) {
                            if (activityRef != null) {
                                PbUpgradeManager.getInstance().processModuleData(data, activityRef.get());
                            }
                        }
                    } else {
                        Toast.makeText(activity, "载入失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1001:
                    data = msg.getData();
                    if (data != null) {//升级组件模块ID
                        moduleId = data.getInt("moduleId");
                        if (90006 == moduleId) {
                            PbUpgradeManager.getInstance().processModuleRepData(data);
                        }
                    }
                    break;
                // 行情连接状态
                case 1004: {

                    data = msg.getData();
                    // Defaults to -1 when there is no bundle, which matches none of the branches,
                    // so the message then does nothing.
                    int status = -1;
                    if (data != null) {
                        status = data.getInt("status");
                    }
                    // Statuses 4 and 5 only move the progress bar, to 60 and then 85.
                    if (status == 4) {
                        activity.updateProgress(60, "市场信息就绪...");
                    } else if (status == 5) {
                        activity.updateProgress(85, "码表就绪...");
                    } else if (status == 20) {
                        if (PbGlobalData.getInstance().isHQSupport("10")) {
                            PbGlobalData.getInstance().initXHTradeHY();
                        }
                        PbSelfStockManager.getInstance().initSelfData();
                        PbOptionBaseDataCheck pbCheck = new PbOptionBaseDataCheck(null);
                        pbCheck.startDataQueryAsync();
                        activity.showIntroOrMain();
                    } else if (status == 21) {
                        Toast.makeText(PbStartupActivity.this.getApplicationContext(),
                                "指定行情服务器连接失败，正在为您选择最快服务器",Toast.LENGTH_SHORT).show();
                        // Resets the stored HQ_SERVER choice to 0, and the toast tells the user a
                        // faster server is being chosen.
                        PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                                "HQ_SERVER", 0);
                    } else if (status == 1) {
                        if (data != null) {
                            JSONObject responseData = (JSONObject) data.getSerializable("jData");
                            moduleId = data.getInt("moduleId");
                            if (responseData != null) {
                                int level = -1;
                                String error = responseData.getAsString("Error");
                                String errorID = responseData.getAsString("ErrID");
                                // Example: ErrID "-1105" parses to -1105. It is not -1100, -1101
                                // or -1103, and it is at or below -1000, so the timeout is
                                // cancelled and the startup-disconnect certification runs.
                                level = PbSTD.StringToInt(errorID);
                                PbLog.e("hqlog", "  " + errorID + "  " + error);
                                // Error handling applies only to module 90000 with a non-empty
                                // ErrID; everything else reaches reconnectHq below.
                                if (moduleId == 90000
                                        && !TextUtils.isEmpty(errorID)) {
                                    if (level == -1100 || level == -1101) {
                                        activity.cancelHqTimeout();
                                        activity.showHqLoginError("行情登录失败，请重新输入行情账号和密码", true);
                                        return;
                                    } else if (TextUtils.equals(error, "登陆口令非法") || TextUtils.equals(error, "无此用户名")) {
                                        activity.cancelHqTimeout();
                                        activity.showHqLoginError("行情登录失败，请重新输入行情账号和密码", true);
                                        return;
                                    } else if (level == -1103 || TextUtils.equals(error, "用户已到期")) {
                                        activity.cancelHqTimeout();
                                        activity.showHqLoginError("您当前的行情账号已过期，将切换为普通账号，如需续用，请联系客户经理。", false);
                                        return;
                                    } else if (level <= -1000) {
                                        activity.cancelHqTimeout();
                                        if (level != -1112) { // -1112 被迫下线：只显示 PbLimitBroadCastReceiver 的通知
                                            PbRegisterManager.getInstance().doCertifyWhenStartUpDisconnect();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        activity.reconnectHq();
                    }
                    break;
                }
                // 游客或认证登录回调
                case 5000:
                    // Result from the visitor web page. A visitor flag of 1 does a local login and
                    // clears the cloud token; otherwise the auth JSON, if present and parsed, is
                    // stored as the token and a certified login follows. With neither, nothing
                    // happens.
                    data = msg.getData();
                    String isVisitorLogin = data.getString("PbKey_H5_Home_Visitor_Login");
                    if (!TextUtils.isEmpty(isVisitorLogin)
                            && PbSTD.StringToInt(isVisitorLogin) == 1) {
                        activity.showProgressLayout();
                        int localResult = PbRegisterManager.getInstance().doLogin(false, false);
                        if (localResult == -1) {
                            activity.showHqErrorDialog("行情组件加载失败！");
                        } else {
                            activity.startHqTimeout();
                            PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                            PbGlobalData.getInstance().deleteTokenFile();
                        }
                        return;
                    }

                    String json = data.getString("PbKey_H5_Home_Auth_Data");
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject authData = (JSONObject) JSONValue.parse(json);
                        if (authData != null) {
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(authData);
                            activity.showProgressLayout();
                            int result = PbRegisterManager.getInstance().doLogin(true, false);
                            if (result == -1) {
                                activity.showHqErrorDialog("行情组件加载失败！");
                            } else {
                                activity.startHqTimeout();
                            }
                        }
                    }
                    break;
                // 云认证或静默登录
                case MSG_CHECK_CERTIFY:
                    activity.checkCloudCertify();
                    break;
                // The quote login did not finish in time: stop any loading dialog and offer a
                // retry or exit.
                case MSG_HQ_TIMEOUT:
                    activity.stopLoading();
                    activity.showHqErrorDialog("连接行情服务器失败！");
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

    }

    private String getNoNetworkMessage() {
        return "无可用网络,请检查网络";
    }

    /*
     * ==================================引导页======================================
     */
    private void initIntroPages() {
        // Sets up the intro pager. Button 1 opens the visitor login and hides the pager after 800
        // ms, so the web view is already showing behind it; button 2 goes on to the intro-or-main
        // step.
        introContainer = (FrameLayout) findViewById(R.id.fl_intro_container);
        introPager = (ViewPager) findViewById(R.id.vp_intro_pages);
        loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);


        introPager.setPageTransformer(true, new PbIntroTrasitionTransformer());

        pageTimer = new Timer();
        PbIntroAdapter adapter = new PbIntroAdapter(this, introImageIds, introTexts);

        adapter.setOnBtnClickedListener(new PbIntroAdapter.OnIntroBtnClickedListener() {
            @Override
            public void onClick(int funId) {
                switch (funId) {
                    case 1: // 游客登录
                        loginVisitor();
                        introContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                introContainer.setVisibility(View.GONE);
                            }
                        }, 800);
                        break;
                    case 2: // 进入主页
                        showIntroOrMain();
                        break;
                    default:
                        PbLog.e("Intro page btn funId is not defined");
                        break;
                }
            }
        });

        introPager.setAdapter(adapter);

        loadingDialog.setContentView(R.layout.pb_list_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int showingIndex) {
                MethodInfo.onPageSelectedEnter(showingIndex, PbStartupActivity.class);
                // Each page selection adds another repeating task to the same timer; every task
                // checks and dismisses the loading dialog 1000 ms later and then every 3000 ms.
                pageTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 1000, 3000);
                // Reaching the third page (index 2) shows the loading dialog unless stopLoading
                // has already run.
                if (showingIndex == 2) {
                    if (!stopped && loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
                MethodInfo.onPageSelectedEnd();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void finish() {
        // Trace hooks are called around the framework lifecycle methods; here and in onStop they
        // follow the super call.
        super.finish();
        ActivityInfo.finishActivity(this.getClass().getName());
    }

    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(this.getClass().getName());
        super.onRestart();
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(this.getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }
}
