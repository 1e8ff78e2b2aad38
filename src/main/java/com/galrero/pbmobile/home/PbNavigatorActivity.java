/*
 * Home navigation screen with bottom tabs: two option quote pages hosted as fragments in one
 * container, a mine panel of settings entries, and a trade entry that is not a tab. selectTab adds
 * each quote fragment the first time it is used, then shows the chosen one and hides the other, so
 * both keep their state across switches. The mine tab only toggles a view in the layout. Trade and
 * fingerprint entries check the current trade login and open the trade login page when it is not
 * valid.
 */
package com.galrero.pbmobile.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQiHuoQiQuanFragment;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.settings.PbHqLoginActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.trade.fingerprint.PbFingerPrintOpenupActivity;
import com.galrero.pbmobile.trade.fingerprint.PbHDFingerPrintManageActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 首页导航（页面 600001）：底部标签"股票期权"、"期货期权"两个 T 型报价页和"我的"（涨跌设置、指纹、行情账号），
 * "交易"进入交易页（未登录时进交易登录页）
 */
public class PbNavigatorActivity extends PbBaseActivity {
    private static final String TAG_QQ = "tab_qq";
    private static final String TAG_QHQQ = "tab_qhqq";
    /**
     * The tab constants double as indexes into tabViews, so their order must match the array built
     * in onPreCreated.
     */
    private static final int TAB_QQ = 0;
    private static final int TAB_QHQQ = 1;
    private static final int TAB_MINE = 2;

    private TextView[] tabViews;
    private View minePanel;
    /**
     * -1 until the first selectTab call, so the initial call is not skipped as a repeat.
     */
    private int currentTab = -1;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_navigator_activity);
        mPagerId = PbUIPageDef.PBPAGE_ID_FIRST_NAVIGATOR;
        // Marks startup loading as finished once this page is created.
        PbSDKModular.getInstance().isStartLoadingFinish = true;

        minePanel = findViewById(R.id.ll_navigator_mine);
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tv_nav_tab_qq),
                (TextView) findViewById(R.id.tv_nav_tab_qhqq),
                (TextView) findViewById(R.id.tv_nav_tab_mine)};
        tabViews[TAB_QQ].setOnClickListener(v -> selectTab(TAB_QQ));
        tabViews[TAB_QHQQ].setOnClickListener(v -> selectTab(TAB_QHQQ));
        tabViews[TAB_MINE].setOnClickListener(v -> selectTab(TAB_MINE));
        findViewById(R.id.tv_nav_tab_trade).setOnClickListener(v -> openTrade());

        // Settings entries open ordinary activities; of the mine entries, only the fingerprint
        // pages need a trade login.
        findViewById(R.id.tv_nav_zhangdie_setting).setOnClickListener(
                v -> startActivity(new Intent(this, PbZhangdieChangeSettingActivity.class)));
        findViewById(R.id.tv_nav_fingerprint_openup).setOnClickListener(
                v -> openFingerprintPage(PbFingerPrintOpenupActivity.class));
        findViewById(R.id.tv_nav_fingerprint_manage).setOnClickListener(
                v -> openFingerprintPage(PbHDFingerPrintManageActivity.class));
        findViewById(R.id.tv_nav_hq_account).setOnClickListener(v -> {
            Intent intent = new Intent(this, PbHqLoginActivity.class);
            // Launches with EXTRA_FROM_NAVIGATOR set to true for the account page to read.
            intent.putExtra(PbHqLoginActivity.EXTRA_FROM_NAVIGATOR, true);
            startActivity(intent);
        });

        // Starts on the stock option tab, which creates its fragment here.
        selectTab(TAB_QQ);
    }

    private void selectTab(int tab) {
        // Re-tapping the active tab runs no fragment transaction.
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment qq = fm.findFragmentByTag(TAG_QQ);
        Fragment qhqq = fm.findFragmentByTag(TAG_QHQQ);
        // Looking fragments up by tag reuses any the FragmentManager restored, instead of adding
        // duplicates. Only the chosen tab's fragment is created; the other stays null until it is
        // first selected, and the show/hide steps below skip nulls.
        if (tab == TAB_QQ && qq == null) {
            qq = new PbQiQuanFragment();
            ft.add(R.id.fl_navigator_content, qq, TAG_QQ);
        } else if (tab == TAB_QHQQ && qhqq == null) {
            qhqq = new PbQiHuoQiQuanFragment();
            ft.add(R.id.fl_navigator_content, qhqq, TAG_QHQQ);
        }
        if (qq != null) {
            if (tab == TAB_QQ) {
                ft.show(qq);
            } else {
                ft.hide(qq);
            }
        }
        if (qhqq != null) {
            if (tab == TAB_QHQQ) {
                ft.show(qhqq);
            } else {
                ft.hide(qhqq);
            }
        }
        // commitAllowingStateLoss avoids an exception when a tab is tapped after state has been
        // saved, but the change may be lost on restore.
        ft.commitAllowingStateLoss();
        // On the mine tab both fragments are hidden, so only the panel is visible.
        minePanel.setVisibility(tab == TAB_MINE ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
            // Each tab gets both the selected state and an explicit text color from app resources.
            tabViews[i].setTextColor(getResources().getColor(
                    i == tab ? R.color.pb_nav_tab_selected : R.color.pb_nav_tab_normal));
        }
        currentTab = tab;
    }

    /** 交易：已登录进交易页，否则进交易登录页 */
    private void openTrade() {
        // When logged in, the trade page opens directly; otherwise the trade login page opens,
        // with its own page id as the pageId extra.
        if (PbJYDataManager.getInstance().checkCurrentUserValid()) {
            PbUIManager.getInstance().execUICommand(new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE, this, new Intent(), false));
        } else {
            Intent intent = new Intent();
            intent.putExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE_LOGIN);
            PbUIManager.getInstance().execUICommand(new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, this, intent, false));
        }
    }

    /** 指纹页要求已登录交易账号，未登录先进交易登录页 */
    private void openFingerprintPage(Class<?> page) {
        if (PbJYDataManager.getInstance().checkCurrentUserValid()) {
            startActivity(new Intent(this, page));
        } else {
            Toast.makeText(this, "请先登录交易账户", Toast.LENGTH_SHORT).show();
            // openTrade checks the login again, which fails here, so the trade login page opens
            // after the toast.
            openTrade();
        }
    }
}
