/*
 * Base for the pages shown inside the option order page. onCreate links the parent order fragment,
 * a main-looper Handler and the request helper. onCreateView wraps the subclass's view holder in a
 * frame with a hidden no-data hint and then runs initData, and onResume or becoming visible
 * registers the Handler with PbJYDataManager. Messages arriving there or forwarded by the parent
 * all pass through dispatchFromParent. Helpers for cancel-order checks, current option lookup and
 * progress display rely on the parent fragment when present, otherwise on global data.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollViewHelper;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权下单页(PbQQTradeOrderFragment)下的子页面基类. 数据消息由下单页转来(交易应答和推送也经
 * PbJYDataManager.setHandler到达显示中的子页面), 在这里拆成onDataAllReturn(模块号, 请求号, 功能号,
 * 错误码, reservId, jData) / onDataPush / onDataCurStatus / onOtherMessage; 每条消息先交给onOriginalMsg.
 */
public abstract class PbQQTradeBaseFragment<T extends BaseViewHolder> extends PbBaseFragment
        implements PbOverScrollViewHelper.OnExpandStateChangedListener {

    protected PbQQTradeOrderFragment mParentFragment;
    protected T mViewHolder;
    protected PbOptionRequestUtils mRequestUtils;
    /** 请求的发送方/接收方: 下单页的页面号 */
    protected int mOwner = PbQQTradeOrderFragment.PAGE_ID;
    protected int mReceiver = PbQQTradeOrderFragment.PAGE_ID;
    protected PbOverScrollViewHelper mPbOverScrollViewHelper;
    /**
     * Single background executor for subclasses. It is shut down in onDestroy, so work submitted
     * after that is rejected.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    private Handler mHandler;
    private TextView mNoResultHint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null) {
            mActivity = getActivity();
        }
        Fragment parent = getParentFragment();
        // mParentFragment stays null when this page is not nested in the order page. In that case
        // the current option comes from PbGlobalData and position messages are not forwarded.
        if (parent instanceof PbQQTradeOrderFragment) {
            mParentFragment = (PbQQTradeOrderFragment) parent;
        }
        // Messages posted to this Handler run on the main thread and take the same path as the
        // ones the parent forwards.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatchFromParent(msg);
            }
        };
        // mRequestUtils is built from mOwner and mReceiver at this point, so a subclass must set
        // those before onCreate runs for its requests to use them.
        mRequestUtils = new PbOptionRequestUtils(mActivity, mOwner, mReceiver);
        mPbOverScrollViewHelper = new PbOverScrollViewHelper(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The frame lets the no-data hint sit centred over the subclass view. A null layout view
        // still yields a frame holding just the hint.
        FrameLayout root = new FrameLayout(getActivity());
        View content = getLayoutView();
        if (content != null) {
            root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mNoResultHint = new TextView(getActivity());
        mNoResultHint.setText("暂无数据");
        mNoResultHint.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        mNoResultHint.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(mNoResultHint, lp);
        // initData runs only after the subclass view is created, since it looks up the list that
        // the view holder provides.
        initData();
        return root;
    }

    /**
     * 页面内容, 默认为view holder的根视图
     */
    public View getLayoutView() {
        // mViewHolder is first assigned here, during onCreateView, so it is null before the view
        // exists.
        mViewHolder = getViewHolder();
        return mViewHolder == null ? null : mViewHolder.getRootView();
    }

    /**
     * 视图建好后调用: 列表的上拉/下拉交给mPbOverScrollViewHelper, 子类实现OnItemClickListener时设为列表的点击监听
     */
    public void initData() {
        PbOverScrollListView listView = getOverScrollListView();
        if (listView != null) {
            mPbOverScrollViewHelper.attach(listView);
            // A subclass becomes the list's item click listener just by implementing
            // OnItemClickListener.
            if (this instanceof AdapterView.OnItemClickListener) {
                listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
            }
        }
    }

    public abstract T getViewHolder();

    public abstract PbOverScrollListView getOverScrollListView();

    public abstract void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData);

    public abstract void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData);

    /**
     * 模块状态(1004): status放在第5个参数
     */
    public abstract void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData);

    /**
     * 其他消息(如1003超时)
     */
    public abstract void onOtherMessage(int what, Bundle data);

    /**
     * 每条消息先到这里
     */
    public void onOriginalMsg(Message msg) {
    }

    public Handler getBaseHandler() {
        return mHandler;
    }

    /**
     * 下单页转来的和发给本页Handler的消息
     */
    public void dispatchFromParent(Message msg) {
        // Messages that reach a page no longer attached are dropped without calling any hook,
        // onOriginalMsg included.
        if (!isAdded()) {
            return;
        }
        onOriginalMsg(msg);
        Bundle data = msg.getData();
        JSONObject jData = null;
        // jData stays null when the bundle holds nothing, or something other than a JSONObject,
        // under that key. Absent int and long keys read as 0.
        if (data.getSerializable("jData") instanceof JSONObject) {
            jData = (JSONObject) data.getSerializable("jData");
        }
        int moduleId = data.getInt("moduleId");
        int requestNO = data.getInt("requestNO");
        int functionNO = data.getInt("functionNO");
        long errorCode = data.getLong("errorCode");
        int reservId = data.getInt("reservId");
        switch (msg.what) {
            case 1000:
                onDataAllReturn(moduleId, requestNO, functionNO, errorCode, reservId, jData);
                break;
            case 1002:
                onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, jData);
                break;
            case 1004:
                // For status messages, the reservId slot carries the bundle's "status" value
                // instead.
                onDataCurStatus(moduleId, requestNO, functionNO, errorCode, data.getInt("status"), jData);
                break;
            default:
                onOtherMessage(msg.what, data);
                // 持仓列表的选中/平仓/反手由下单页处理
                if (mParentFragment != null && msg.what >= 100000 && msg.what <= 100002) {
                    // Messages 100000 to 100002 first reach onOtherMessage and then the parent.
                    // With no parent they stop at onOtherMessage.
                    mParentFragment.onPositionMessage(msg);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page skips registration, so it cannot take the Handler slot from the visible
        // sibling. Whichever page registers last receives the messages.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 显示中的子页面接收交易应答和推送
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    public void showProgress() {
        // Only a PbTradeDetailActivity host shows the update animation. On other hosts this does
        // nothing.
        if (mActivity instanceof PbTradeDetailActivity) {
            ((PbTradeDetailActivity) mActivity).startUpdateAnimation(10);
        }
    }

    public void dissmissProgress() {
        // The circle progress is dismissed on every host, but the animation is stopped only on a
        // PbTradeDetailActivity.
        mRequestUtils.dismissCircleProgress();
        if (mActivity instanceof PbTradeDetailActivity) {
            ((PbTradeDetailActivity) mActivity).stopUpdateAnimation();
        }
    }

    public void setNoResultHintView(int visibility) {
        if (mNoResultHint != null) {
            mNoResultHint.setVisibility(visibility);
        }
    }

    /**
     * 把列表的上拉/下拉交给fragment的helper(资金表头的展开/收起)
     */
    public void setOverScrollMode(PbQQTradeBaseFragment fragment, PbOverScrollListView listView) {
        // Attaches listView to another fragment's helper, so that fragment's helper handles this
        // list's over-scroll. A null fragment or helper leaves the list unattached.
        if (fragment != null && fragment.mPbOverScrollViewHelper != null) {
            fragment.mPbOverScrollViewHelper.attach(listView);
        }
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }

    /**
     * 当日委托中可撤的委托
     */
    private ArrayList<JSONObject> getCDOrders() {
        ArrayList<JSONObject> list = new ArrayList<>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // No trade data or no order data gives an empty list.
        JSONArray orders = tradeData == null ? null : (JSONArray) tradeData.GetDRWT().get("data");
        if (orders != null) {
            for (Object o : orders) {
                JSONObject order = (JSONObject) o;
                // Only orders whose field "156" passes PbDataTools.isCDStatusEnabled are kept.
                if (PbDataTools.isCDStatusEnabled(order.getAsString("156"))) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    /**
     * 行情推送后, 若有可撤委托的价格已到最新价(买价不低于/卖价不高于), 委托状态可能已变, 同步一次委托
     */
    public void predictWtStatusChangedWithHQPush() {
        for (JSONObject order : getCDOrders()) {
            StringBuffer hqCode = new StringBuffer();
            int market = PbTradeDetailUtils.getMarketInfoFromTradeInfo(order, hqCode, new StringBuffer());
            PbStockRecord record = PbTradeDetailUtils.getStockRecord(market, hqCode.toString());
            // Orders without a quote record or a positive last price cannot be compared and are
            // skipped.
            if (record == null || record.HQRecord.nLastPrice <= 0) {
                continue;
            }
            double price = PbSTD.StringToDouble(order.getAsString("129"));
            boolean isBuy = "0".equals(order.getAsString("112"));
            double last = record.HQRecord.nLastPrice;
            // Buys trigger when the order price is at or above the last price, and sells when it
            // is at or below. For example, a buy at 0.52 against a last price of 0.50 triggers,
            // while a buy at 0.48 does not. Orders whose field "112" is not "0" count as sells.
            if ((isBuy && price >= last) || (!isBuy && price <= last)) {
                mRequestUtils.wtSynFlashAtDelay();
                // One match is enough: the sync is requested once and the remaining orders are not
                // checked.
                return;
            }
        }
    }

    /**
     * 订阅可撤委托合约的行情, 供predictWtStatusChangedWithHQPush判断
     */
    public void requestHqWithCDList() {
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        HashSet<String> keys = new HashSet<>();
        for (JSONObject order : getCDOrders()) {
            StringBuffer hqCode = new StringBuffer();
            int market = PbTradeDetailUtils.getMarketInfoFromTradeInfo(order, hqCode, new StringBuffer());
            // Several orders on the same contract produce a single subscription entry.
            if (keys.add(market + ":" + hqCode)) {
                codes.add(new PbCodeInfo((short) market, hqCode.toString()));
            }
        }
        if (!codes.isEmpty()) {
            // No request is sent when there are no cancellable orders.
            PbHQDataManager.getInstance().requestHQPush(mOwner, mReceiver, codes);
        }
    }

    /**
     * 当前期权改变时由下单页调用
     */
    public void onCurrentOptionChanged() {
    }

    /**
     * 当前期权不是tradeCode时为true
     */
    public boolean checkCurrentOptionChaneged(String tradeCode) {
        PbCodeInfo codeInfo = getCurrentOptionCodeInfo();
        // Null codes on either side count as empty, and the match ignores case. For example, no
        // current option with a null tradeCode gives false, and "abc" against "ABC" also gives
        // false.
        String current = codeInfo.ContractID == null ? "" : codeInfo.ContractID;
        return !current.equalsIgnoreCase(tradeCode == null ? "" : tradeCode);
    }

    /**
     * 刷新按钮: 默认同步委托、持仓和资金
     */
    public void onRefreshBtnClicked() {
        mRequestUtils.wtSynFlashAtDelay();
    }

    protected void onThemeChanged() {
    }

    /**
     * 下单页转来的主题变化
     */
    public void applyThemeChanged() {
        // Skipped while detached or before the view exists, so onThemeChanged implementations only
        // run with their views in place.
        if (isAdded() && getView() != null) {
            onThemeChanged();
        }
    }

    /**
     * 当前期权, 没有时为空代码(MarketID为0)
     */
    public PbCodeInfo getCurrentOptionCodeInfo() {
        PbCodeInfo codeInfo = mParentFragment != null ? mParentFragment.getCurrentOptionCodeInfo()
                : PbGlobalData.getInstance().getCurrentOption();
        // Callers such as checkCurrentOptionChaneged and getCurrentOptiondata rely on this never
        // being null and read its fields without checks.
        return codeInfo == null ? new PbCodeInfo() : codeInfo;
    }

    /**
     * 当前期权的行情, 行情里没有时只有代码
     */
    public PbStockRecord getCurrentOptiondata() {
        PbCodeInfo codeInfo = getCurrentOptionCodeInfo();
        return recordOrCode(codeInfo.MarketID, codeInfo.ContractID);
    }

    /**
     * 当前期权标的的行情, 行情里没有时只有代码
     */
    public PbStockRecord getCurrentStockdata() {
        PbStockRecord option = getCurrentOptiondata();
        // With a placeholder option record, the underlying's market and code are whatever the
        // defaults of PbStockRecord hold.
        return recordOrCode(option.StockMarket, option.StockCode);
    }

    private static PbStockRecord recordOrCode(short market, String code) {
        PbStockRecord record = PbTradeDetailUtils.getStockRecord(market, code);
        // A missing record is replaced by a new one that carries only market and code, in both the
        // record and its HQRecord, so callers never get null. A null code is stored as an empty
        // string.
        if (record == null) {
            record = new PbStockRecord();
            record.MarketID = market;
            record.ContractID = code == null ? "" : code;
            record.HQRecord.MarketID = market;
            record.HQRecord.ContractID = record.ContractID;
        }
        return record;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the executor from taking new tasks once the fragment is destroyed.
        workerThread.shutdown();
    }
}
