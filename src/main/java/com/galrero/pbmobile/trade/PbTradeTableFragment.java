/*
 * Shared base for the non-option trade pages: each subclass fixes one table type and a page id,
 * and the fragment queries that table through PbJYDataManager and draws the current account's
 * cached PbTradeData copy as plain rows. Queries go out from requestTable on first activity
 * creation, when the page is shown again, on trade reconnection and from the refresh button.
 * Replies and pushes arrive on the handler built in the constructor and end in refreshTable, which
 * reads the table again through getTableData. mRequestNo ties a reply or timeout to the latest
 * query, so only that one stops the host's refresh animation and may show an error toast.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 交易页面公共基类（期权以外）：显示当前账户在 PbTradeData 中的一张表
 * （下单页：资金；委托页：当日委托；成交页：当日成交；持仓页：持仓），selfUpdate() 重新查询该表
 */
public abstract class PbTradeTableFragment extends PbBaseFragment implements PbOnThemeChangedListener {

    /**
     * Table types; each value is also the index into TITLES and FIELDS, so the order of those
     * arrays must match these numbers.
     */
    public static final int TABLE_MONEY = 0;
    public static final int TABLE_WT = 1;
    public static final int TABLE_CJ = 2;
    public static final int TABLE_CC = 3;

    /**
     * Indexed by table type, like FIELDS, whose entries pair a record key with its column title;
     * fieldText converts some of those keys before display.
     */
    private static final String[] TITLES = {"资金", "当日委托", "当日成交", "持仓"};
    /** 各表（按表类型）显示的字段：{字段号, 标题} */
    private static final String[][][] FIELDS = {{
            {"97", "资金余额"}, {"93", "可用资金"}, {"95", "冻结资金"}, {"96", "占用保证金"},
            {"141", "浮动盈亏"}, {"94", "总权益"}}, {
            {"64", "合约"}, {"112", "买卖"}, {"113", "开平"}, {"129", "委托价"}, {"130", "委托量"},
            {"131", "成交量"}, {"157", "状态"}, {"158", "时间"}}, {
            {"64", "合约"}, {"112", "买卖"}, {"113", "开平"}, {"133", "成交价"}, {"134", "成交量"}, {"158", "时间"}}, {
            {"64", "合约"}, {"112", "多空"}, {"135", "持仓量"}, {"137", "可用"}, {"136", "成本价"}, {"141", "浮动盈亏"}}};

    /**
     * Fixed at construction; it selects the request that is sent, the table read from PbTradeData
     * and the column set.
     */
    private final int mTableType;
    /**
     * Request number of the latest query, or -1 when none is pending; a newer query overwrites it,
     * so only the newest reply or timeout stops the animation.
     */
    private int mRequestNo = -1;

    protected View mRootView;
    protected TextView mTitleView;
    protected LinearLayout mHeaderView;
    protected LinearLayout mTableView;
    protected TextView mEmptyView;

    /**
     * @param tableType TABLE_MONEY / TABLE_WT / TABLE_CJ / TABLE_CC
     * @param pageId    本页页面号，交易请求的 owner/receiver，回报经 PbUIManager 送到本页 Handler
     */
    protected PbTradeTableFragment(int tableType, int pageId) {
        mTableType = tableType;
        mPagerId = pageId;
        // Set here so the base class delivers messages for mPagerId to this handler; messages that
        // preHandleMessage rejects are dropped.
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (!preHandleMessage(msg)) {
                    return;
                }
                onTradeMessage(msg);
            }
        };
    }

    /**
     * 页面布局，子类可换（需含 pb_trade_table_* 控件）
     */
    protected int getLayoutId() {
        return R.layout.pb_trade_table_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId lets subclasses swap the layout, but the four views looked up below must
        // exist in it, because later code uses them without null checks.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mTitleView = (TextView) mRootView.findViewById(R.id.pb_trade_table_title);
        mHeaderView = (LinearLayout) mRootView.findViewById(R.id.pb_trade_table_header);
        mTableView = (LinearLayout) mRootView.findViewById(R.id.pb_trade_table_rows);
        mEmptyView = (TextView) mRootView.findViewById(R.id.pb_trade_table_empty);
        mTitleView.setText(TITLES[mTableType]);
        initExtraViews(mRootView);
        // Applies the theme colours; onThemeChanged ends in refreshTable, so cached data is drawn
        // as soon as the views exist.
        onThemeChanged();
        return mRootView;
    }

    /**
     * 子类的附加控件
     */
    protected void initExtraViews(View root) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws whatever is cached first, then asks for fresh data without a tip.
        refreshTable();
        requestTable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the redraw; it is redrawn in onHiddenChanged when it is shown.
        if (!isHidden()) {
            refreshTable();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page is shown it redraws from the cache and queries again.
        if (!hidden) {
            refreshTable();
            requestTable(false);
        }
    }

    /**
     * 刷新按钮：重新查询本表，交易通道断开时提示
     */
    @Override
    public void selfUpdate() {
        // Passing true lets PbTradeReconnectManager tell the user when the trade connection is
        // down.
        requestTable(true);
    }

    @Override
    public void onJYConnected() {
        // Queries again without a tip once the trade connection is back.
        requestTable(false);
    }

    @Override
    public void onJYDisConnected(boolean isJustDisConnected) {
        // Only stops the host's refresh animation; mRequestNo is left unchanged.
        stopUpdateAnimation();
    }

    /**
     * 向交易模块查询本表，返回请求号（-1 表示未发出）
     */
    protected int requestTable(boolean showTip) {
        // With no current user nothing is sent: the animation is stopped and -1 is returned.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            stopUpdateAnimation();
            return -1;
        }
        // 交易通道断开时 showTip 为 true 由 PbTradeReconnectManager 提示
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(showTip)) {
            stopUpdateAnimation();
            return -1;
        }
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int cid = jy.getCurrentCid();
        // TABLE_MONEY and any other value fall through to the money request; owner and receiver
        // are both mPagerId, so the reply returns to this fragment's handler.
        switch (mTableType) {
            case TABLE_WT:
                mRequestNo = jy.Request_DRWT(cid, mPagerId, mPagerId);
                break;
            case TABLE_CJ:
                mRequestNo = jy.Request_DRCJ(cid, mPagerId, mPagerId);
                break;
            case TABLE_CC:
                mRequestNo = jy.Request_HoldStock(cid, mPagerId, mPagerId, "", "");
                break;
            default:
                mRequestNo = jy.Request_Money(cid, mPagerId, mPagerId);
                break;
        }
        // Whatever the request method returns is stored in mRequestNo and returned unchanged.
        return mRequestNo;
    }

    /**
     * 交易回报（1000）与推送（1002）：PbTradeData 已更新，重画本表
     */
    protected void onTradeMessage(Message msg) {
        Bundle data = msg.getData();
        // Messages without data, or from a module other than the trade module, are ignored.
        if (data == null || data.getInt("moduleId") != PbJYDataManager.MODULE_ID) {
            return;
        }
        // Every 1000 reply redraws the table, but only the one matching mRequestNo clears it,
        // stops the animation and may show an error.
        if (msg.what == 1000) {
            if (data.getInt("requestNO") == mRequestNo) {
                mRequestNo = -1;
                stopUpdateAnimation();
                long errorCode = data.getLong("errorCode");
                // A negative error code shows the text under jData key "2" as a toast when it is
                // present; the toast needs an attached activity.
                if (errorCode < 0 && getActivity() != null) {
                    JSONObject jData = (JSONObject) data.getSerializable("jData");
                    String err = jData == null ? null : jData.getAsString("2");
                    if (!TextUtils.isEmpty(err)) {
                        Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            refreshTable();
        } else if (msg.what == 1002) {
            // 委托变化后交易模块依次推送委托、资金、持仓、成交，PbTradeData 已更新
            refreshTable();
        } else if (msg.what == 1003 && data.getInt("requestNO") == mRequestNo) {
            // Timeout of the pending query: the request is cleared and the animation stopped,
            // without a redraw.
            mRequestNo = -1;
            stopUpdateAnimation();
        }
    }

    /**
     * 当前显示表的行（{"data":[...]} 的 data），无数据为 null
     */
    public JSONArray getTableData() {
        // Reads the current account's cached PbTradeData; the result is null when there is no
        // trade data, no table, or the table's "data" entry is not a JSONArray.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return null;
        }
        JSONObject table;
        switch (mTableType) {
            case TABLE_WT:
                table = tradeData.GetDRWT();
                break;
            case TABLE_CJ:
                table = tradeData.GetDRCJ();
                break;
            case TABLE_CC:
                table = tradeData.GetHoldStock();
                break;
            default:
                table = tradeData.GetMoney();
                break;
        }
        if (table == null) {
            return null;
        }
        Object rows = table.get("data");
        return rows instanceof JSONArray ? (JSONArray) rows : null;
    }

    /**
     * 按 PbTradeData 中的表重画：资金表一行一项（标题 数值），其他表一行一条记录
     */
    public void refreshTable() {
        // Skipped before the views exist or while detached, because rows are built with the
        // activity as context.
        if (mTableView == null || getActivity() == null) {
            return;
        }
        String[][] fields = FIELDS[mTableType];
        JSONArray rows = getTableData();
        // Both containers are emptied first, so a redraw never appends duplicate rows.
        mTableView.removeAllViews();
        mHeaderView.removeAllViews();
        int textColor = PbThemeManager.getInstance().getColorById("c_1_1");
        int labelColor = PbThemeManager.getInstance().getColorById("c_1_6");
        // The money table uses only its first record, drawn as one label-and-value row per field,
        // so its 6 fields give 6 rows; with no usable first record, the empty text is shown
        // instead.
        if (mTableType == TABLE_MONEY) {
            mHeaderView.setVisibility(View.GONE);
            JSONObject item = (rows != null && rows.size() > 0 && rows.get(0) instanceof JSONObject)
                    ? (JSONObject) rows.get(0) : null;
            if (item != null) {
                for (String[] field : fields) {
                    mTableView.addView(buildRow(new String[]{field[1], fieldText(item, field[0])},
                            labelColor, textColor));
                }
            }
            mEmptyView.setVisibility(item == null ? View.VISIBLE : View.GONE);
            return;
        }

        // The other tables get a header of column titles and one row per JSONObject record;
        // entries that are not objects are skipped and not counted, so an array of only such
        // entries still shows the empty text.
        String[] titles = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            titles[i] = fields[i][1];
        }
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.addView(buildRow(titles, labelColor, labelColor));
        int count = 0;
        if (rows != null) {
            for (Object o : rows) {
                if (!(o instanceof JSONObject)) {
                    continue;
                }
                JSONObject item = (JSONObject) o;
                String[] cells = new String[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    cells[i] = fieldText(item, fields[i][0]);
                }
                mTableView.addView(buildRow(cells, textColor, textColor));
                count++;
            }
        }
        mEmptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 一项的显示文字：买卖/多空、开平转成中文，合约名为空时用合约代码
     */
    protected String fieldText(JSONObject item, String key) {
        // Key 64 falls back to key 63 when empty, and 157 falls back to 156. For 112 and 113 the
        // codes "0" and "1" become words: 112 = "1" shows 卖 in the order and fill tables but 空 in
        // the holdings table. Other codes pass through, and a null becomes an empty string.
        String value = item.getAsString(key);
        if ("64".equals(key) && TextUtils.isEmpty(value)) {
            value = item.getAsString("63");
        } else if ("112".equals(key)) {
            if (mTableType == TABLE_CC) {
                value = "0".equals(value) ? "多" : ("1".equals(value) ? "空" : value);
            } else {
                value = "0".equals(value) ? "买" : ("1".equals(value) ? "卖" : value);
            }
        } else if ("113".equals(key)) {
            value = "0".equals(value) ? "开仓" : ("1".equals(value) ? "平仓" : value);
        } else if ("157".equals(key) && TextUtils.isEmpty(value)) {
            value = item.getAsString("156");
        }
        return value == null ? "" : value;
    }

    /**
     * Builds one row of equal-width cells (width 0, weight 1); the first cell is start-aligned in
     * firstColor and the rest end-aligned in color, with 8dp side padding and half that at top and
     * bottom.
     */
    private LinearLayout buildRow(String[] cells, int firstColor, int color) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = PbViewTools.dip2px(getActivity(), 8);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        for (int i = 0; i < cells.length; i++) {
            TextView tv = new TextView(getActivity());
            tv.setText(cells[i]);
            tv.setTextColor(i == 0 ? firstColor : color);
            tv.setGravity(i == 0 ? Gravity.START : Gravity.END);
            row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * The refresh animation belongs to PbTradeDetailActivity; under any other host this does
     * nothing.
     */
    private void stopUpdateAnimation() {
        Activity activity = getActivity();
        if (activity instanceof PbTradeDetailActivity) {
            ((PbTradeDetailActivity) activity).stopUpdateAnimation();
        }
    }

    @Override
    public void onThemeChanged() {
        // Runs from onCreateView and on every theme change; before the view exists there is
        // nothing to colour. It also redraws the rows, because row colours are read from the theme
        // only when rows are built.
        if (mRootView == null) {
            return;
        }
        PbThemeManager.getInstance().setBackgroundColor(mRootView, "c_4_1");
        PbThemeManager.getInstance().setTextColor(mTitleView, "c_1_1");
        PbThemeManager.getInstance().setTextColor(mEmptyView, "c_1_6");
        refreshTable();
    }
}
