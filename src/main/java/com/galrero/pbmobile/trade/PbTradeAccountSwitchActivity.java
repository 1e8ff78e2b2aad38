/*
 * Lists the trade accounts held by PbJYDataManager as tappable rows and marks the current one. A
 * tap makes that account current and reopens the trade detail page. The add row opens
 * PbTradeLoginActivity. Because the list is rebuilt in onResume, an account added there appears on
 * return.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 交易账户切换（对话框式页面）：列出已登录的账户，点一个设为当前账户并返回交易页；可登录另一个账户
 */
public class PbTradeAccountSwitchActivity extends PbBaseActivity {

    private LinearLayout accountList;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_account_switch_activity);

        // 对话框式页面：根布局 PbAutoBackFrame 是暗色外框，点外框结束本页；账户面板自己消费点击
        TextView titleView = (TextView) findViewById(R.id.pb_trade_account_switch_title);
        accountList = (LinearLayout) findViewById(R.id.pb_trade_account_list);
        findViewById(R.id.pb_trade_account_add).setOnClickListener(
                v -> startActivity(new Intent(this, PbTradeLoginActivity.class)));

        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColor(findViewById(R.id.pb_trade_account_switch_layout), "c_4_1");
        theme.setBackgroundColor(titleView, "c_2_1");
        theme.setTextColor(titleView, "c_1_4");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccounts();
    }

    private void refreshAccounts() {
        // The list is cleared first, so repeated resumes do not stack duplicate rows.
        accountList.removeAllViews();
        ArrayList<PbUser> users = PbJYDataManager.getInstance().getUserList();
        int currentCid = PbJYDataManager.getInstance().getCurrentCid();
        // 12 dp converted to pixels for the screen density, used on all four sides of each row.
        int pad = PbViewTools.dip2px(this, 12);
        for (final PbUser user : users) {
            TextView item = new TextView(this);
            String text = user.getAccount() + "  " + getLoginTypeName(user.getLoginType());
            // Rows are matched to the current account by cid, not by account text.
            if (user.getCid() == currentCid) {
                text += "  (当前)";
            }
            item.setText(text);
            item.setPadding(pad, pad, pad, pad);
            // The current account is drawn in theme colour c_1_1 and the others in c_1_6.
            item.setTextColor(getColor(user.getCid() == currentCid ? "c_1_1" : "c_1_6"));
            item.setOnClickListener(v -> {
                // IsFromHQDetail is copied from this page's intent, false when absent, so the
                // reopened trade page keeps its origin.
                PbJYDataManager.getInstance().setCurrentCid(user.getCid());
                // 交易页在本页下面只是暂停：重新打开它，按新的当前账户建页面
                startActivity(new Intent(this, PbTradeDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("IsFromHQDetail", getIntent().getBooleanExtra("IsFromHQDetail", false)));
                // finish removes this page; CLEAR_TOP also clears any activities stacked above an
                // existing trade detail page.
                finish();
            });
            accountList.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** 交易页标题用的登录类型名称 */
    private String getLoginTypeName(String loginType) {
        // An unknown or null type gives an empty string, so that row shows only the account.
        if ("6".equals(loginType)) {
            return getString(R.string.IDS_QiQuanJY);
        } else if ("8".equals(loginType)) {
            return getString(R.string.IDS_QiHuoJiaoYi);
        } else if ("9".equals(loginType)) {
            return "外盘交易";
        } else if ("0".equals(loginType)) {
            return getString(R.string.IDS_ZhengQuanJiaoYi);
        } else if ("5".equals(loginType)) {
            return getString(R.string.IDS_XinYongJiaoYi);
        } else if ("7".equals(loginType)) {
            return getString(R.string.IDS_GuiJingShuJiaoYi);
        } else if ("10".equals(loginType)) {
            return getString(R.string.IDS_XianHuoJiaoYi);
        }
        return "";
    }
}
