/*
 * Shared T-quote screen for option chains: a row of underlying tabs, a header with the
 * underlying's price and change, and three lists side by side for calls, strikes and puts, all
 * indexed by the same mRows. Data loads only after the option base data has arrived, triggered at
 * resume, on unhide, by the all-return callback or by a reconnect broadcast. loadData copies the
 * underlyings and keeps the previous choice by market and code, and buildRows pairs calls and puts
 * by expiry and strike. Quote pushes refresh the copies in place and redraw only when something
 * changed.
 */
package com.galrero.pbmobile.hq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.MySimpleTextView;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 股票期权与期货期权T型报价页的共同部分: 标的选择, 标的价格, 认购(第一列表)、行权价、认沽(第二列表),
 * 涨跌按设置的参考价计算, 点击进入交易, 长按快捷下单
 */
public abstract class PbOptionTQuoteBaseFragment extends PbBaseFragment implements PbOptionBaseDataCheck.DataResponseCallback {

    /** T型报价已显示 */
    public static final int DISPLAY_MODE_TQUOTE = 20;
    /** 期权基础数据未到, 没有可显示的标的 */
    public static final int DISPLAY_MODE_NO_DATA = 21;

    /**
     * Starts as no data; updateDisplayMode sets it from whether mRows is empty.
     */
    public int displayMode = DISPLAY_MODE_NO_DATA;

    /** 认购表头、认购行、认沽表头、认沽行的横向滚动区, 四者一起滚动 */
    public PbHScrollView firstScrollView;
    public PbHScrollView secondScrollView;
    public PbHScrollView thirdScrollView;
    public PbHScrollView fourthScrollView;

    protected View mRootView;
    protected LinearLayout mBiaoDiTabs;
    protected TextView mBiaoDiName;
    protected TextView mBiaoDiPrice;
    protected TextView mBiaoDiZD;
    protected TextView mEmptyHint;
    protected ListView mFirstList;
    protected ListView mStrikeList;
    protected ListView mSecondList;

    protected PbOptionBaseDataCheck mDataCheck;

    protected final ArrayList<PbStockRecord> mBiaoDiList = new ArrayList<>();
    /**
     * Always one of the copies in mBiaoDiList, because tab selection compares by reference; after
     * a reload it is matched again by market and code.
     */
    protected PbStockRecord mCurrentBiaoDi;
    /**
     * Shared by all three adapters, so row i of each list belongs to the same expiry and strike.
     */
    protected final ArrayList<TRow> mRows = new ArrayList<>();
    /**
     * True when the rows span more than one expiry; strike cells then also show the expiry year
     * and month.
     */
    protected boolean mMultiExpire = false;

    private TQuoteAdapter mCallAdapter;
    private TQuoteAdapter mStrikeAdapter;
    private TQuoteAdapter mPutAdapter;
    /**
     * The list touched last; only its scroll events are copied to the other lists.
     */
    private ListView mScrollDriver;

    /** 行情重连成功（状态 20）: 期权基础数据已返回则刷新, 否则重新查询并等 onOptionDataAllReturn */
    private final BroadcastReceiver mHqStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also requires a live view and a visible fragment; the data check runs last, so it is
            // only called when the page is showing.
            if (intent.getIntExtra("hqConnectStatus", -1) == 20 && mRootView != null && !isHidden()
                    && mDataCheck.checkOptionDataReturnWhenReconnect()) {
                loadData();
            }
        }
    };

    /**
     * T型报价一行: 同一到期日同一行权价的认购与认沽
     */
    protected static class TRow {
        /**
         * formatStrike splits this value with /10000 and /100 % 100, so it is read as a
         * year-month-day number.
         */
        int expireDate;
        double strike;
        PbStockRecord call;
        PbStockRecord put;
    }

    // ---------- 子类提供: 数据集、涨跌设置分组、列表监听 ----------

    /** 股票期权或期货期权的数据集 */
    protected abstract PbHQDataManager.PbOptionSet getOptionSet();

    /** 涨跌参考价设置的分组: "QQ" 或 "QH" */
    protected abstract String getZDGroup();

    /** 期货期权有询价 */
    protected abstract boolean isInquirySupported();

    protected abstract AdapterView.OnItemClickListener createFirstListListener();

    protected abstract AdapterView.OnItemClickListener createSecondListListener();

    // ---------- 生命周期 ----------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, because onResume and the reconnect receiver
        // both use it.
        mDataCheck = new PbOptionBaseDataCheck(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView also serves as the view-exists flag checked by every asynchronous entry point;
        // onDestroyView sets it back to null.
        mRootView = inflater.inflate(R.layout.pb_hq_option_tquote_fragment, container, false);
        initViews(inflater);
        return mRootView;
    }

    private void initViews(LayoutInflater inflater) {
        mBiaoDiTabs = (LinearLayout) mRootView.findViewById(R.id.pb_qq_biaodi_tabs);
        mBiaoDiName = (TextView) mRootView.findViewById(R.id.pb_qq_biaodi_name);
        mBiaoDiPrice = (TextView) mRootView.findViewById(R.id.pb_qq_biaodi_price);
        mBiaoDiZD = (TextView) mRootView.findViewById(R.id.pb_qq_biaodi_zd);
        mEmptyHint = (TextView) mRootView.findViewById(R.id.pb_qq_empty_hint);

        firstScrollView = (PbHScrollView) mRootView.findViewById(R.id.pb_qq_call_head_scroll);
        secondScrollView = (PbHScrollView) mRootView.findViewById(R.id.pb_qq_call_list_scroll);
        thirdScrollView = (PbHScrollView) mRootView.findViewById(R.id.pb_qq_put_head_scroll);
        fourthScrollView = (PbHScrollView) mRootView.findViewById(R.id.pb_qq_put_list_scroll);
        // 认购侧默认靠右, 最新价贴近行权价
        firstScrollView.setDefaultAtEnd(true);
        // Only the call header and call rows default to the right end; the put pair keeps the left
        // default.
        secondScrollView.setDefaultAtEnd(true);
        // All four scroll areas form one group, so dragging any header or row area moves the rest.
        PbHScrollView.joinGroup(firstScrollView, secondScrollView, thirdScrollView, fourthScrollView);

        mFirstList = (ListView) mRootView.findViewById(R.id.pb_qq_first_list);
        mStrikeList = (ListView) mRootView.findViewById(R.id.pb_qq_strike_list);
        mSecondList = (ListView) mRootView.findViewById(R.id.pb_qq_second_list);

        mCallAdapter = new TQuoteAdapter(inflater, TQuoteAdapter.TYPE_CALL);
        mStrikeAdapter = new TQuoteAdapter(inflater, TQuoteAdapter.TYPE_STRIKE);
        mPutAdapter = new TQuoteAdapter(inflater, TQuoteAdapter.TYPE_PUT);
        mFirstList.setAdapter(mCallAdapter);
        mStrikeList.setAdapter(mStrikeAdapter);
        mSecondList.setAdapter(mPutAdapter);

        mFirstList.setOnItemClickListener(createFirstListListener());
        mSecondList.setOnItemClickListener(createSecondListListener());
        // Returning true consumes the long press, so the item click does not also fire; a position
        // past mRows gives null, which showQuickTradeDialog ignores.
        mFirstList.setOnItemLongClickListener((parent, view, position, id) -> {
            showQuickTradeDialog(getCallRecord(position));
            return true;
        });
        mSecondList.setOnItemLongClickListener((parent, view, position, id) -> {
            showQuickTradeDialog(getPutRecord(position));
            return true;
        });
        // The strike list takes part in vertical sync, although it has no click listeners.
        bindVerticalSync(mFirstList, mStrikeList, mSecondList);
    }

    /**
     * 三个列表上下一起滚动: 正在被拖动的列表带动另外两个
     */
    private void bindVerticalSync(final ListView... lists) {
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolls caused on the followers by setSelectionFromTop are ignored here, which
                // keeps the lists from feeding back into each other.
                if (view != mScrollDriver) {
                    return;
                }
                View first = view.getChildAt(0);
                // Copying both the first visible index and its pixel offset keeps rows aligned
                // mid-item; for example, item 5 scrolled 12 px up gives top -12.
                int top = first == null ? 0 : first.getTop();
                for (ListView other : lists) {
                    if (other != view) {
                        other.setSelectionFromTop(firstVisibleItem, top);
                    }
                }
            }
        };
        for (ListView lv : lists) {
            lv.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The driver is set on ACTION_DOWN and stays set through a fling after the
                    // finger lifts; returning false lets the list handle the touch normally.
                    mScrollDriver = (ListView) v;
                }
                return false;
            });
            lv.setOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later callbacks see null and return early instead of touching released views.
        mRootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; reconnects during a pause are missed, but onResume calls
        // checkAndLoad anyway.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mHqStatusReceiver,
                new IntentFilter("hqConnectStatusChange"));
        // Hidden fragments in the navigator skip loading; onHiddenChanged loads them when they are
        // shown.
        if (!isHidden()) {
            checkAndLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mHqStatusReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Requires isResumed, because onResume already covers the case where the fragment is shown
        // before it resumes.
        if (!hidden && isResumed()) {
            checkAndLoad();
        }
    }

    /**
     * 期权基础数据已返回才显示, 未返回时等 onOptionDataAllReturn
     */
    protected void checkAndLoad() {
        // Does nothing before onCreateView or after onDestroyView.
        if (mRootView == null) {
            return;
        }
        if (mDataCheck.checkOptionDataReturn()) {
            loadData();
        } else {
            // Without data, mRows keeps whatever it held; on first show it is empty, so the empty
            // hint appears.
            updateDisplayMode();
        }
    }

    @Override
    public void onOptionDataAllReturn() {
        // isAdded guards against a callback that arrives after the fragment has been detached.
        if (mRootView != null && isAdded()) {
            loadData();
        }
    }

    // ---------- 数据 ----------

    /**
     * 重新读取标的列表与当前标的的期权
     */
    protected void loadData() {
        mBiaoDiList.clear();
        for (PbStockRecord r : getOptionSet().getBiaoDiList()) {
            // The copies keep pushes and row edits off the data set's records; the option set is
            // read again on every load.
            PbStockRecord copy = new PbStockRecord();
            copy.copyFrom(r);
            mBiaoDiList.add(copy);
        }
        PbStockRecord selected = null;
        if (mCurrentBiaoDi != null) {
            for (PbStockRecord r : mBiaoDiList) {
                // Matches by value because the copies are new objects; r.ContractID must be
                // non-null here.
                if (r.MarketID == mCurrentBiaoDi.MarketID && r.ContractID.equals(mCurrentBiaoDi.ContractID)) {
                    selected = r;
                    break;
                }
            }
        }
        // Falls back to the first underlying when the previous one disappeared or none was chosen;
        // with an empty list, mCurrentBiaoDi becomes null.
        if (selected == null && !mBiaoDiList.isEmpty()) {
            selected = mBiaoDiList.get(0);
        }
        mCurrentBiaoDi = selected;
        buildBiaoDiTabs();
        showCurrentBiaoDi();
    }

    /** 按当前标的重建各行并刷新显示 */
    private void showCurrentBiaoDi() {
        buildRows();
        updateDisplayMode();
        updateBiaoDiHead();
        notifyAdapters();
        if (mBaseHandler != null) {
            mBaseHandler.sendEmptyMessage(1);
        }
    }

    private void buildBiaoDiTabs() {
        mBiaoDiTabs.removeAllViews();
        for (int i = 0; i < mBiaoDiList.size(); i++) {
            final PbStockRecord r = mBiaoDiList.get(i);
            TextView tab = (TextView) LayoutInflater.from(mBiaoDiTabs.getContext())
                    .inflate(R.layout.pb_hq_option_biaodi_tab, mBiaoDiTabs, false);
            // Falls back to the contract code when the name is null or empty.
            tab.setText(r.ContractName == null || r.ContractName.isEmpty() ? r.ContractID : r.ContractName);
            // Reference equality works because mCurrentBiaoDi was set to an element of mBiaoDiList
            // before this runs.
            tab.setSelected(r == mCurrentBiaoDi);
            tab.setOnClickListener(v -> selectBiaoDi(r));
            mBiaoDiTabs.addView(tab);
        }
    }

    /**
     * 切换标的
     */
    protected void selectBiaoDi(PbStockRecord biaoDi) {
        // Re-tapping the current tab does nothing, so the lists keep their scroll position.
        if (biaoDi == null || biaoDi == mCurrentBiaoDi) {
            return;
        }
        mCurrentBiaoDi = biaoDi;
        for (int i = 0; i < mBiaoDiTabs.getChildCount(); i++) {
            // The index check guards against more tab views than underlyings before comparing by
            // reference.
            mBiaoDiTabs.getChildAt(i).setSelected(i < mBiaoDiList.size() && mBiaoDiList.get(i) == biaoDi);
        }
        showCurrentBiaoDi();
        // After a switch, all three lists jump to the top, each set explicitly because no list is
        // driving the scroll.
        mFirstList.setSelection(0);
        mStrikeList.setSelection(0);
        mSecondList.setSelection(0);
    }

    /**
     * 按到期日、行权价把认购和认沽配成行
     */
    private void buildRows() {
        mRows.clear();
        mMultiExpire = false;
        if (mCurrentBiaoDi == null) {
            return;
        }
        // Each option is copied, so the rows own their records and later pushes update those
        // copies.
        for (PbStockRecord src : getOptionSet().getOptionList(mCurrentBiaoDi.MarketID, mCurrentBiaoDi.ContractID)) {
            PbStockRecord opt = new PbStockRecord();
            opt.copyFrom(src);
            TRow row = null;
            // Linear search over the rows built so far, which makes the build quadratic in the
            // number of options.
            for (TRow r : mRows) {
                // Strikes must be exactly equal under Double.compare; two values that differ only
                // in the last bit form separate rows.
                if (r.expireDate == opt.ExpireDate && Double.compare(r.strike, opt.StrikePrice) == 0) {
                    row = r;
                    break;
                }
            }
            if (row == null) {
                row = new TRow();
                row.expireDate = opt.ExpireDate;
                row.strike = opt.StrikePrice;
                mRows.add(row);
            }
            // Anything that is not PUT counts as a call; a second record with the same key
            // overwrites the earlier one.
            if (opt.CallOrPut == PbStockRecord.PUT) {
                row.put = opt;
            } else {
                row.call = opt;
            }
        }
        // Sorts by expiry, then by strike ascending; for example, strikes 2.5 and 2.45 under one
        // expiry become 2.45, 2.5, ahead of every later expiry.
        Collections.sort(mRows, (a, b) -> a.expireDate != b.expireDate
                ? Integer.compare(a.expireDate, b.expireDate) : Double.compare(a.strike, b.strike));
        for (TRow r : mRows) {
            // After sorting, comparing each row with the first is enough to tell whether any
            // expiry differs.
            if (r.expireDate != mRows.get(0).expireDate) {
                mMultiExpire = true;
                break;
            }
        }
    }

    private void updateDisplayMode() {
        displayMode = mRows.isEmpty() ? DISPLAY_MODE_NO_DATA : DISPLAY_MODE_TQUOTE;
        mEmptyHint.setVisibility(displayMode == DISPLAY_MODE_NO_DATA ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示模式为无数据时收到推送: 数据可能已到, 重新读取
     */
    public void onDisplayModeError() {
        // Reloading reads the option set again and rebuilds the rows, which also updates
        // displayMode.
        if (mRootView == null) {
            return;
        }
        loadData();
    }

    /**
     * 行情推送: 重新读取显示中的合约行情, 有变化才刷新
     */
    protected void onQuotePush(int functionNO) {
        // functionNO is not used; every push rechecks all contracts on display.
        if (mRootView == null) {
            return;
        }
        boolean changed = false;
        // An underlying change redraws only the header here; the adapters are notified once at the
        // end if anything changed.
        if (mCurrentBiaoDi != null && fillBiaoDiData(mCurrentBiaoDi)) {
            changed = true;
            updateBiaoDiHead();
        }
        for (TRow row : mRows) {
            if (row.call != null && fillOptionData(row.call)) {
                changed = true;
            }
            if (row.put != null && fillOptionData(row.put)) {
                changed = true;
            }
        }
        if (changed) {
            notifyAdapters();
        }
    }

    /** 取最新标的行情, 返回是否有变化 */
    private boolean fillBiaoDiData(PbStockRecord r) {
        // Fills the copy r in place; the boolean result decides in onQuotePush whether a redraw is
        // needed.
        return getOptionSet().getBiaoDiData(r, r.MarketID, r.ContractID, false);
    }

    /** 取最新期权行情, 返回是否有变化 */
    private boolean fillOptionData(PbStockRecord r) {
        return getOptionSet().getData(r, r.MarketID, r.ContractID, false);
    }

    private void notifyAdapters() {
        mCallAdapter.notifyDataSetChanged();
        mStrikeAdapter.notifyDataSetChanged();
        mPutAdapter.notifyDataSetChanged();
    }

    private void updateBiaoDiHead() {
        if (mCurrentBiaoDi == null) {
            mBiaoDiName.setText("");
            mBiaoDiPrice.setText("");
            mBiaoDiZD.setText("");
            return;
        }
        // Refreshes the copy from the data set before formatting, so the header does not show
        // values from before a rebuild.
        fillBiaoDiData(mCurrentBiaoDi);
        PbStockRecord r = mCurrentBiaoDi;
        // Shows only the code when there is no name; otherwise name and code separated by a space.
        String name = r.ContractName == null || r.ContractName.isEmpty() ? r.ContractID : r.ContractName + " " + r.ContractID;
        mBiaoDiName.setText(name);
        mBiaoDiPrice.setText(formatLast(r));
        mBiaoDiZD.setText(formatZD(r) + "  " + formatZF(r));
        int color = getZDColor(r);
        mBiaoDiPrice.setTextColor(color);
        mBiaoDiZD.setTextColor(color);
    }

    public PbStockRecord getCallRecord(int position) {
        // Out-of-range positions and a missing call or put both return null, which the click and
        // quick-trade paths must handle.
        return position >= 0 && position < mRows.size() ? mRows.get(position).call : null;
    }

    public PbStockRecord getPutRecord(int position) {
        return position >= 0 && position < mRows.size() ? mRows.get(position).put : null;
    }

    // ---------- 涨跌 ----------

    /**
     * 涨跌参考价: 设置页 0 昨收, 1 昨结, 2 今开; 参考价缺失时用另一个昨价
     */
    protected double getRefPrice(PbStockRecord r) {
        PbStockRecord.PbHQRecord hq = r.HQRecord;
        double ref;
        // 0 and 2 pick previous close and today's open; 1 and any other value use the previous
        // settlement.
        switch (PbGlobalData.getInstance().getZDPriceType(getZDGroup())) {
            case 0:
                ref = hq.nPreClose;
                break;
            case 2:
                ref = hq.nOpen;
                break;
            case 1:
            default:
                ref = hq.nPreSettle;
                break;
        }
        // Fallback when the chosen price is missing, for example the open before trading: previous
        // settlement, else previous close. If both are non-positive, the value stays non-positive
        // and hasZD reports no change.
        if (ref <= 0) {
            ref = hq.nPreSettle > 0 ? hq.nPreSettle : hq.nPreClose;
        }
        return ref;
    }

    protected boolean hasZD(PbStockRecord r) {
        // Needs both a positive last price and a positive reference, so every change field shows
        // -- until the first trade.
        return r != null && r.HQRecord.nLastPrice > 0 && getRefPrice(r) > 0;
    }

    protected String formatLast(PbStockRecord r) {
        if (r == null || r.HQRecord.nLastPrice <= 0) {
            return "--";
        }
        return r.formatPrice(r.HQRecord.nLastPrice);
    }

    protected String formatZD(PbStockRecord r) {
        if (!hasZD(r)) {
            return "--";
        }
        double zd = r.HQRecord.nLastPrice - getRefPrice(r);
        String s = r.formatPrice(zd);
        // Only positive changes get a plus sign; negatives keep the minus from formatPrice, and
        // zero gets no sign.
        return zd > 0 ? "+" + s : s;
    }

    protected String formatZF(PbStockRecord r) {
        if (!hasZD(r)) {
            return "--";
        }
        double ref = getRefPrice(r);
        // Percent change over the reference; for example, last 0.2100 with reference 0.2000 gives
        // 5.00, shown as +5.00%.
        double zf = (r.HQRecord.nLastPrice - ref) * 100 / ref;
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        String s = String.format(Locale.US, "%.2f%%", zf);
        return zf > 0 ? "+" + s : s;
    }

    protected int getZDColor(PbStockRecord r) {
        if (!hasZD(r)) {
            return PbThemeManager.getInstance().getGeneralTextColor();
        }
        double zd = r.HQRecord.nLastPrice - getRefPrice(r);
        // Differences under 1e-9 count as unchanged, to absorb floating-point error.
        if (Math.abs(zd) < 1e-9) {
            return PbThemeManager.getInstance().getGeneralTextColor();
        }
        return zd > 0 ? PbThemeManager.getInstance().getUpColor() : PbThemeManager.getInstance().getDownColor();
    }

    // ---------- 点击进交易, 长按快捷下单 ----------

    /**
     * 打开交易页并带上合约; 没有登录交易时先到交易登录页
     */
    protected void openTradeDetail(PbStockRecord record) {
        if (record == null || mActivity == null) {
            return;
        }
        // The option is stored globally before navigation, so it is already set when the next page
        // starts.
        PbGlobalData.getInstance().setCurrentOption(record.getCodeInfo());
        // Without a valid login, the login page opens with the same MarketID and ContractID
        // extras.
        openPage(PbJYDataManager.getInstance().checkCurrentUserValid()
                ? PbUIPageDef.PBPAGE_ID_TRADE : PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, record);
    }

    protected void gotoTradeLogin(PbStockRecord record) {
        openPage(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, record);
    }

    private void openPage(int pageId, PbStockRecord record) {
        Intent intent = new Intent();
        intent.putExtra("MarketID", record.MarketID);
        intent.putExtra("ContractID", record.ContractID);
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, mActivity, intent, false));
    }

    /**
     * 快捷下单: 以最新价买入开仓一手; 期货期权还可询价
     */
    protected void showQuickTradeDialog(PbStockRecord record) {
        if (record == null || mActivity == null) {
            return;
        }
        if (!PbJYDataManager.getInstance().checkCurrentUserValid()) {
            gotoTradeLogin(record);
            return;
        }
        final PbStockRecord rec = record;
        // The price is captured when the dialog opens; confirming later still uses it, not a newer
        // quote.
        final double price = rec.HQRecord.nLastPrice;
        String name = rec.ContractName == null || rec.ContractName.isEmpty() ? rec.ContractID : rec.ContractName;
        StringBuilder msg = new StringBuilder();
        msg.append("合约：").append(name);
        msg.append("\n方向：买入开仓");
        msg.append("\n价格：").append(price > 0 ? rec.formatPrice(price) : "--");
        msg.append("\n数量：1手");
        PbAlertDialog dialog = new PbAlertDialog(mActivity).builder().setTitle("快捷下单").setMsg(msg.toString())
                .setCancelable(true).setCanceledOnTouchOutside(true);
        // Three buttons when inquiry is supported, otherwise the usual positive and negative pair.
        if (isInquirySupported()) {
            dialog.setButton1("买入开仓", v -> sendQuickOrder(rec, price))
                    .setButton2("询价", v -> sendInquiry(rec))
                    .setButton3("取消", null);
        } else {
            dialog.setPositiveButton("买入开仓", v -> sendQuickOrder(rec, price))
                    .setNegativeButton("取消", null);
        }
        dialog.show();
    }

    /**
     * 以 price 买入开仓一手; 请求号记在 PbQuickTradeManager, 应答由本页的 handler 处理
     */
    protected void sendQuickOrder(PbStockRecord record, double price) {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        // The login may have lapsed since the dialog opened, so the user is checked again here.
        if (user == null) {
            gotoTradeLogin(record);
            return;
        }
        // Without a positive last price, no order is sent.
        if (price <= 0) {
            Toast.makeText(mActivity, "无最新价，不能下单", Toast.LENGTH_SHORT).show();
            return;
        }
        String market = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.ContractID);
        // This page's id is used for both page arguments; the price uses the contract's own format
        // and the quantity is the string 1.
        int reqNo = PbJYDataManager.getInstance().Request_WT(user.getCid(), mPagerId, mPagerId, market,
                record.ContractID, record.ContractName, "0", "0", record.formatPrice(price), "1", "0");
        if (reqNo < 0) {
            Toast.makeText(mActivity, "委托发送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only requests that were sent are recorded, keyed by request number, so the reply can be
        // matched.
        PbQuickTradeManager.getInstance().addReq(reqNo,
                new PbRequestItem(reqNo, PbJYDataManager.FUNC_WT, user.getCid(), user.getLoginType(), null));
    }

    /**
     * 询价 (6075), 应答由本页的 handler 处理
     */
    protected void sendInquiry(PbStockRecord record) {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            gotoTradeLogin(record);
            return;
        }
        String market = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.ContractID);
        // Nothing is recorded for an inquiry; only a send failure is reported here.
        int reqNo = PbJYDataManager.getInstance().Request_XJ(user.getCid(), mPagerId, mPagerId, market, record.ContractID);
        if (reqNo < 0) {
            Toast.makeText(mActivity, "询价发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    // ---------- 列表 ----------

    private class TQuoteAdapter extends BaseAdapter {
        static final int TYPE_CALL = 0;
        static final int TYPE_STRIKE = 1;
        static final int TYPE_PUT = 2;

        private final LayoutInflater mInflater;
        private final int mType;

        TQuoteAdapter(LayoutInflater inflater, int type) {
            mInflater = inflater;
            mType = type;
        }

        @Override
        public int getCount() {
            // All three adapters report the same count, so the lists line up row for row.
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TRow row = mRows.get(position);
            // Each ListView has a single adapter type, so recycled views never mix the strike
            // layout with the quote layouts.
            if (mType == TYPE_STRIKE) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.pb_hq_option_tquote_strike_item, parent, false);
                }
                TextView strike = (TextView) convertView.findViewById(R.id.pb_qq_item_strike);
                strike.setText(formatStrike(row));
                return convertView;
            }
            if (convertView == null) {
                convertView = mInflater.inflate(mType == TYPE_CALL
                        ? R.layout.pb_hq_option_tquote_call_item : R.layout.pb_hq_option_tquote_put_item, parent, false);
            }
            // A missing call or put leaves r null, and every format helper prints -- for it.
            PbStockRecord r = mType == TYPE_CALL ? row.call : row.put;
            MySimpleTextView last = (MySimpleTextView) convertView.findViewById(R.id.pb_qq_item_last);
            MySimpleTextView zd = (MySimpleTextView) convertView.findViewById(R.id.pb_qq_item_zd);
            MySimpleTextView zf = (MySimpleTextView) convertView.findViewById(R.id.pb_qq_item_zf);
            MySimpleTextView volume = (MySimpleTextView) convertView.findViewById(R.id.pb_qq_item_volume);
            MySimpleTextView oi = (MySimpleTextView) convertView.findViewById(R.id.pb_qq_item_oi);
            int color = getZDColor(r);
            // Every field is set on every bind, so a recycled row never keeps another row's
            // values.
            last.updateTextAndInvalidateNow(formatLast(r));
            zd.updateTextAndInvalidateNow(formatZD(r));
            zf.updateTextAndInvalidateNow(formatZF(r));
            volume.updateTextAndInvalidateNow(r == null ? "--" : String.valueOf(r.HQRecord.volume));
            oi.updateTextAndInvalidateNow(r == null ? "--" : String.valueOf(r.HQRecord.openInterest));
            last.updateTextColorAndInvalidateNow(color);
            zd.updateTextColorAndInvalidateNow(color);
            zf.updateTextColorAndInvalidateNow(color);
            int general = PbThemeManager.getInstance().getGeneralTextColor();
            volume.updateTextColorAndInvalidateNow(general);
            oi.updateTextColorAndInvalidateNow(general);
            return convertView;
        }
    }

    private String formatStrike(TRow row) {
        // Strike precision follows the underlying's price decimals, or 2 with no underlying;
        // negative counts are clamped to 0.
        int decimals = mCurrentBiaoDi != null ? mCurrentBiaoDi.PriceDecimal : 2;
        // For example, 3 decimals build the pattern %.3f, so a strike of 2.5 prints as 2.500.
        String strike = String.format(Locale.US, "%." + Math.max(decimals, 0) + "f", row.strike);
        // The expiry is added only when rows span several expiries and this row has a positive
        // date.
        if (mMultiExpire && row.expireDate > 0) {
            // 多个到期日时注明到期年月
            return strike + "\n" + String.format(Locale.US, "%d-%02d", row.expireDate / 10000, row.expireDate / 100 % 100);
        }
        return strike;
    }
}
