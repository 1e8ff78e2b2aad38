/*
 * Lists today's orders that can still be cancelled, either for the selected option contract or for
 * all contracts, with a cancel button on each row. The adapter's button sends MSG_CANCEL with the
 * order JSON to a private main-thread handler, which then sends the cancel request. Switching
 * between current and all recolors the two tabs and posts MSG_RECOUNT to the page's handler.
 * updateData filters the current account's day orders and returns the row count, and it relies on
 * resetSelectOption having set the contract filter.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 可撤单列表: 当前合约(或全部)还能撤的当日委托, 每行一个撤单按钮
 */
public class PbQqKCView extends LinearLayout {
    /**
     * Message code matched by cancelHandler; messages with any other what, or whose obj is not a
     * JSONObject, are ignored.
     */
    private static final int MSG_CANCEL = 1000111;
    /** 切换当前/全部: 发给页面, 由页面重数行数并更新"暂无数据" */
    public static final int MSG_RECOUNT = 1000112;

    /**
     * The page's handler supplied by the caller; this view only ever sends it MSG_RECOUNT.
     */
    private final Handler mHandler;
    private PbOverScrollListView listView;
    private TextView tvCurrent;
    private TextView tvAll;
    private OptionEntrustAdapter adapter;
    /**
     * false limits the rows to selectOptionTradeCode, true shows every cancelable order; it starts
     * false, so the current-contract tab is active first.
     */
    private boolean showAll;
    private String selectOptionTradeCode;

    public PbQqKCView(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pb_qq_kc_view, this, true);
        listView = findViewById(R.id.lv_qq_kc_list);
        tvCurrent = findViewById(R.id.tv_qq_kc_current);
        tvAll = findViewById(R.id.tv_qq_kc_all);

        // 撤单按钮的消息在本view内处理
        Handler cancelHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both the code and the payload type are checked, so a stray message on this
                // handler cannot reach requestCancel.
                if (msg.what == MSG_CANCEL && msg.obj instanceof JSONObject) {
                    requestCancel((JSONObject) msg.obj);
                }
            }
        };
        adapter = new OptionEntrustAdapter(context, cancelHandler);
        listView.setAdapter(adapter);

        tvCurrent.setOnClickListener(v -> setShowAll(false));
        tvAll.setOnClickListener(v -> setShowAll(true));
        // Order matters: resetSelectOption sets the contract filter and the tab label, then
        // initViewColors highlights a tab based on showAll.
        resetSelectOption();
        initViewColors();
    }

    private void setShowAll(boolean all) {
        showAll = all;
        initViewColors();
        // The list is not refreshed here; the page is expected to react to MSG_RECOUNT and recount
        // the rows.
        mHandler.sendEmptyMessage(MSG_RECOUNT);
    }

    private void requestCancel(JSONObject order) {
        // The first argument is -1 and the trade order page id is used for both page arguments;
        // the order row is passed unchanged.
        int requestNO = PbJYDataManager.getInstance().Request_WTCD(-1, PbQQTradeOrderFragment.PAGE_ID,
                PbQQTradeOrderFragment.PAGE_ID, order);
        // The toast only reports whether the request was sent, where requestNO < 0 counts as
        // failure, and not whether the cancel succeeded.
        PbSingleToast.makeText(getContext(), requestNO < 0 ? "撤单请求发送失败" : "撤单请求已发送",
                Toast.LENGTH_SHORT).show();
    }

    public PbOverScrollListView getOverScrollListView() {
        return listView;
    }

    /**
     * 刷新列表, 返回可撤单的条数
     */
    public int updateData() {
        // Starts empty, so the adapter is cleared when no account is logged in or the day's order
        // data has no data array.
        JSONArray rows = new JSONArray();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // The cast assumes the data field is a JSONArray; a missing field gives null and an
            // empty list.
            JSONArray all = (JSONArray) tradeData.GetDRWT().get("data");
            if (all != null) {
                for (Object o : all) {
                    JSONObject item = (JSONObject) o;
                    // Field 156 of each row goes through isCDStatusEnabled, and rows it rejects
                    // are skipped in both modes.
                    if (!PbDataTools.isCDStatusEnabled(item.getAsString("156"))) {
                        continue;
                    }
                    // In current mode a null selected contract hides every row; field 63 is
                    // compared ignoring case, so ab123 matches AB123.
                    if (!showAll && (selectOptionTradeCode == null
                            || !selectOptionTradeCode.equalsIgnoreCase(item.getAsString("63")))) {
                        continue;
                    }
                    rows.add(item);
                }
            }
        }
        // A fresh array is passed on every call, and the returned size lets the page toggle its
        // no-data hint.
        adapter.setResultData(rows);
        return rows.size();
    }

    public String getCurrentSelectOptionTradeCode() {
        return selectOptionTradeCode;
    }

    /**
     * 选中的合约改为当前期权
     */
    public void resetSelectOption() {
        PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();
        // May become null when no option is current; in current mode that hides every row (see
        // updateData).
        selectOptionTradeCode = codeInfo == null ? null : codeInfo.ContractID;
        // The code is shown in brackets only when one is set; otherwise the label is just the
        // plain tab text.
        tvCurrent.setText(selectOptionTradeCode == null || selectOptionTradeCode.isEmpty()
                ? "当前合约" : "当前合约(" + selectOptionTradeCode + ")");
    }

    public void resetSelectOptionAndRefresh() {
        resetSelectOption();
        updateData();
    }

    public void initViewColors() {
        int selected = PbThemeManager.getInstance().getColorById("c_1_1");
        int normal = PbThemeManager.getInstance().getColorById("c_1_7");
        // c_1_1 marks the active tab and c_1_7 the other, so this must run again whenever showAll
        // changes.
        tvCurrent.setTextColor(showAll ? normal : selected);
        tvAll.setTextColor(showAll ? selected : normal);
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
    }
}
