/*
 * Option order page that keeps one current contract and shows its quote panel, price and quantity
 * inputs, and four order buttons. Below them sit four lazily created child fragments, one per tab.
 * The current option comes from the arguments or from PbGlobalData, is written back to
 * PbGlobalData, and is checked again on resume, on show and after page messages. Every message
 * reaches onPageMessage through the main-looper handler. There, replies to orders sent from this
 * page, tracked in orderRequests, are handled locally, and the rest are forwarded to the child
 * pages. Orders are split into several requests according to the split setting.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeBaseFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeKeCheFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeWeiTuoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeZouShiFragment;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;
import java.util.HashSet;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权下单页(登录类型"6"): 当前期权的行情, 价格和数量, 买开/卖平/卖开/买平; 下方子页面持仓、委托、可撤、走势.
 * 本页注册为页面PAGE_ID, 子页面的请求以它为接收方; 行情消息和模块状态由本页转给子页面.
 */
public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        PbOnThemeChangedListener, PbAutoRefreshHqWithNetworkInter {
    /**
     * PAGE_ID is used both as this page's mPagerId and as the two page arguments of the quote and
     * order requests, so their replies arrive at this page's handler.
     */
    public static final int PAGE_ID = PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD;

    /**
     * These indices address both subPages and TAB_IDS, so the two must stay in the same order.
     */
    public static final int SUB_PAGE_CC = 0;
    public static final int SUB_PAGE_WT = 1;
    public static final int SUB_PAGE_KC = 2;
    public static final int SUB_PAGE_ZS = 3;

    /** 子页面标签, 按SUB_PAGE_*排列 */
    private static final int[] TAB_IDS = {R.id.rb_qq_order_cc, R.id.rb_qq_order_wt, R.id.rb_qq_order_kc,
            R.id.rb_qq_order_zs};

    /**
     * The position child page sends these codes, together with a position JSONObject as msg.obj,
     * through onPositionMessage.
     */
    private static final int MSG_POSITION_SELECT = 100000;
    private static final int MSG_POSITION_CLOSE = 100001;
    private static final int MSG_POSITION_REVERSE = 100002;

    private View rootView;
    private TextView tvName;
    private TextView tvLast;
    private TextView tvBuy;
    private TextView tvSell;
    private TextView tvStock;
    private TextView tvPriceMode;
    private EditText etPrice;
    private EditText etQty;
    private TextView tvChaiDanHint;
    private RadioGroup rgTabs;

    private int priceMode = PbOptionTradeUtils.PRICE_MODE_GDJ;
    private PbCodeInfo mCurrentOption;
    /**
     * A slot stays null until its tab is first shown; the code creates a slot only in showSubPage.
     */
    private final PbQQTradeBaseFragment[] subPages = new PbQQTradeBaseFragment[4];
    /**
     * Stays -1 until a tab is first shown. selfUpdate and forwardToSubPages rely on -1 meaning no
     * tab.
     */
    private int currentSubPage = -1;
    /**
     * Holds the request numbers of orders sent from this page. Removing a number when its reply
     * arrives means each reply is handled once. Replies whose numbers are not in the set are left
     * for the child pages.
     */
    private final HashSet<Integer> orderRequests = new HashSet<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerId = PAGE_ID;
        // The handler uses the main looper, so onPageMessage and the view updates it triggers
        // always run on the UI thread.
        mBaseHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onPageMessage(msg);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pb_qq_trade_order_fragment, container, false);
        tvName = rootView.findViewById(R.id.tv_qq_order_name);
        tvLast = rootView.findViewById(R.id.tv_qq_order_last);
        tvBuy = rootView.findViewById(R.id.tv_qq_order_buy);
        tvSell = rootView.findViewById(R.id.tv_qq_order_sell);
        tvStock = rootView.findViewById(R.id.tv_qq_order_stock);
        tvPriceMode = rootView.findViewById(R.id.tv_qq_order_price_mode);
        etPrice = rootView.findViewById(R.id.et_qq_order_price);
        etQty = rootView.findViewById(R.id.et_qq_order_qty);
        tvChaiDanHint = rootView.findViewById(R.id.tv_qq_order_chaidan_hint);
        rgTabs = rootView.findViewById(R.id.rg_qq_order_tabs);
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        // Each button's tag holds its Btn_WT_* code. onClick reads the tag back and passes it to
        // placeOrder.
        setupButton(R.id.btn_qq_order_buy_open, PbOptionTradeUtils.Btn_WT_BuyOpen);
        setupButton(R.id.btn_qq_order_sell_close, PbOptionTradeUtils.Btn_WT_SellClose);
        setupButton(R.id.btn_qq_order_sell_open, PbOptionTradeUtils.Btn_WT_SellOpen);
        setupButton(R.id.btn_qq_order_buy_close, PbOptionTradeUtils.Btn_WT_BuyClose);

        // Each tap moves priceMode to (priceMode + 1) % 3, so it cycles through 0, 1, 2 and back
        // to 0.
        tvPriceMode.setOnClickListener(v -> setPriceMode((priceMode + 1) % 3));
        etQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateChaiDanHint();
            }
        });
        // Each checked radio id is matched to its index in TAB_IDS.
        rgTabs.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == checkedId) {
                    showSubPage(i);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PbCodeInfo codeInfo = null;
        Bundle args = getArguments();
        // A STOCK_CODE argument takes priority. Without one, the globally current option is used,
        // which may be null.
        if (args != null && args.containsKey("STOCK_CODE")) {
            codeInfo = new PbCodeInfo(args.getShort("STOCK_MARKET"), args.getString("STOCK_CODE"));
        }
        if (codeInfo == null) {
            codeInfo = PbGlobalData.getInstance().getCurrentOption();
        }
        // Applying the price mode first sets whether the price box is editable. setCurrentOption
        // then refills the price only in fixed mode, through refreshQuotePanel(true).
        setPriceMode(priceMode);
        setCurrentOption(codeInfo);

        int first = SUB_PAGE_CC;
        // The order tab opens first only when the PageId argument is the option order-list page
        // id; otherwise the position tab opens first.
        if (args != null && args.getInt("PageId") == PbUIPageDef.PBPAGE_ID_TRADE_OPTION_WT) {
            first = SUB_PAGE_WT;
        }
        rgTabs.check(TAB_IDS[first]);
        // check不会对已选中的按钮回调
        if (currentSubPage != first) {
            showSubPage(first);
        }
        updateChaiDanHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume is skipped while hidden, because onHiddenChanged(false) runs the same check
        // when the page is shown again.
        if (!isHidden()) {
            checkGlobalOptionChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkGlobalOptionChanged();
        }
    }

    private void setupButton(int id, int btnTag) {
        Button button = rootView.findViewById(id);
        button.setTag(btnTag);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views whose tag is not an Integer are ignored.
        if (tag instanceof Integer) {
            placeOrder((Integer) tag);
        }
    }

    // ------------------------------------------------------------------ 子页面

    private PbQQTradeBaseFragment createSubPage(int index) {
        switch (index) {
            case SUB_PAGE_WT:
                return new PbQQTradeWeiTuoFragment();
            case SUB_PAGE_KC:
                return new PbQQTradeKeCheFragment();
            case SUB_PAGE_ZS:
                return new PbQQTradeZouShiFragment();
            // The default branch covers SUB_PAGE_CC and any unknown index.
            default:
                return new PbQQTradeChiCangFragment();
        }
    }

    /**
     * 显示第index个子页面(0持仓 1委托 2可撤 3走势), 其余隐藏
     */
    public void showSubPage(int index) {
        // Reshowing the current tab is skipped. Without this, a repeated tab check would hide and
        // show the same page again.
        if (index == currentSubPage || !isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        if (subPages[index] == null) {
            subPages[index] = createSubPage(index);
        }
        if (!subPages[index].isAdded()) {
            // 先隐藏着加入; 下面的事务显示它时, 框架调用它的onHiddenChanged(false)加载数据
            fm.beginTransaction().add(R.id.fl_qq_order_sub_page, subPages[index], "qq_sub_" + index)
                    .hide(subPages[index]).commitNowAllowingStateLoss();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // All other child pages that have been added are hidden, so only the chosen one is
        // visible.
        for (int i = 0; i < subPages.length; i++) {
            if (i != index && subPages[i] != null && subPages[i].isAdded()) {
                transaction.hide(subPages[i]);
            }
        }
        transaction.show(subPages[index]);
        // currentSubPage is updated before the commit, so messages that go only to the shown page
        // already reach the new page.
        currentSubPage = index;
        // 不立即执行: 在onViewCreated里调用时子页面的视图要到父页面ACTIVITY_CREATED时才建好
        transaction.commitAllowingStateLoss();
    }

    /**
     * 刷新显示中的子页面和当前期权的行情
     */
    @Override
    public void selfUpdate() {
        requestOptionHQ();
        // Nothing more is refreshed before any tab has been shown. The position and order pages
        // get selfUpdate, and the other two get onRefreshBtnClicked.
        PbQQTradeBaseFragment page = currentSubPage < 0 ? null : subPages[currentSubPage];
        if (page == null || !page.isAdded()) {
            return;
        }
        if (page instanceof PbQQTradeChiCangFragment || page instanceof PbQQTradeWeiTuoFragment) {
            page.selfUpdate();
        } else {
            page.onRefreshBtnClicked();
        }
    }

    @Override
    public void onThemeChanged() {
        if (rootView != null) {
            rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        }
        // The theme is applied to every page created so far, including hidden ones, so they look
        // right when shown.
        for (PbQQTradeBaseFragment page : subPages) {
            if (page != null) {
                page.applyThemeChanged();
            }
        }
    }

    /**
     * 网络恢复后重新订阅当前期权和持仓的行情
     */
    @Override
    public void requestHqPush() {
        requestOptionHQ();
        // Only the position page re-subscribes, and only if it has been created and added.
        PbQQTradeBaseFragment page = subPages[SUB_PAGE_CC];
        if (page instanceof PbAutoRefreshHqWithNetworkInter && page.isAdded()) {
            ((PbAutoRefreshHqWithNetworkInter) page).requestHqPush();
        }
    }

    // ------------------------------------------------------------------ 当前期权

    public PbCodeInfo getCurrentOptionCodeInfo() {
        // Callers never get null from here; they check ContractID instead.
        return mCurrentOption == null ? new PbCodeInfo() : mCurrentOption;
    }

    private void checkGlobalOptionChanged() {
        PbCodeInfo global = PbGlobalData.getInstance().getCurrentOption();
        if (global != null && !sameCode(global, mCurrentOption)) {
            setCurrentOption(global);
        }
    }

    /**
     * Two nulls count as equal, and one null against a non-null counts as different. ContractID is
     * compared through String.valueOf, so two null ContractIDs also count as equal.
     */
    private static boolean sameCode(PbCodeInfo a, PbCodeInfo b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.MarketID == b.MarketID && String.valueOf(a.ContractID).equals(String.valueOf(b.ContractID));
    }

    /**
     * 改变当前期权: 面板、价格、行情请求, 并通知子页面
     */
    public void setCurrentOption(PbCodeInfo codeInfo) {
        // changed is worked out before the field is overwritten. The panel and the quote request
        // are refreshed even for the same code, but the child pages are told only on a real
        // change. A null code is not written to the global data.
        boolean changed = !sameCode(codeInfo, mCurrentOption);
        mCurrentOption = codeInfo;
        if (codeInfo != null) {
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }
        refreshQuotePanel(true);
        requestOptionHQ();
        if (changed) {
            for (PbQQTradeBaseFragment page : subPages) {
                if (page != null && page.isAdded()) {
                    page.onCurrentOptionChanged();
                }
            }
        }
    }

    private PbStockRecord getOptionRecord() {
        PbCodeInfo codeInfo = getCurrentOptionCodeInfo();
        return PbTradeDetailUtils.getStockRecord(codeInfo.MarketID, codeInfo.ContractID);
    }

    private void requestOptionHQ() {
        PbCodeInfo codeInfo = getCurrentOptionCodeInfo();
        // With no contract selected, no quote request is sent.
        if (codeInfo.ContractID == null || codeInfo.ContractID.isEmpty()) {
            return;
        }
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        codes.add(codeInfo);
        PbStockRecord record = getOptionRecord();
        // For an option, the underlying stock is subscribed too, so the request carries two codes
        // and the panel can show the underlying price.
        if (record != null && record.isOption()) {
            codes.add(record.getStockCodeInfo());
        }
        PbHQDataManager.getInstance().requestHQPush(PAGE_ID, PAGE_ID, codes);
    }

    /**
     * 行情面板; resetPrice为true时价格框填入最新价
     */
    private void refreshQuotePanel(boolean resetPrice) {
        // Returns early if it is called before onCreateView has created the views.
        if (rootView == null) {
            return;
        }
        PbCodeInfo codeInfo = getCurrentOptionCodeInfo();
        PbStockRecord record = getOptionRecord();
        // With no quote record, the panel shows placeholders, and the price box is left unchanged.
        if (record == null) {
            boolean noCode = codeInfo.ContractID == null || codeInfo.ContractID.isEmpty();
            tvName.setText(noCode ? "请选择期权合约" : codeInfo.ContractID);
            tvLast.setText("--");
            tvBuy.setText("买 --");
            tvSell.setText("卖 --");
            tvStock.setText("");
            return;
        }
        String name = record.ContractName == null || record.ContractName.isEmpty() ? record.ContractID : record.ContractName;
        tvName.setText(name + " " + record.ContractID);
        tvLast.setText(priceText(record, record.HQRecord.nLastPrice));
        tvBuy.setText("买 " + priceText(record, record.HQRecord.nBuyPrice));
        tvSell.setText("卖 " + priceText(record, record.HQRecord.nSellPrice));
        PbStockRecord stock = record.isOption() ? PbTradeDetailUtils.getStockRecord(record.StockMarket, record.StockCode) : null;
        if (stock != null) {
            String stockName = stock.ContractName == null || stock.ContractName.isEmpty() ? stock.ContractID : stock.ContractName;
            tvStock.setText("标的 " + stockName + " " + priceText(stock, stock.HQRecord.nLastPrice));
        } else {
            tvStock.setText("");
        }
        // The price box is refilled only in fixed-price mode with a positive last price. Quote
        // pushes call this with false, so a price the user typed is kept.
        if (resetPrice && priceMode == PbOptionTradeUtils.PRICE_MODE_GDJ && record.HQRecord.nLastPrice > 0) {
            etPrice.setText(record.formatPrice(record.HQRecord.nLastPrice));
        }
    }

    private static String priceText(PbStockRecord record, double price) {
        // Zero or negative prices show "--" instead of a formatted number.
        return price > 0 ? record.formatPrice(price) : "--";
    }

    // ------------------------------------------------------------------ 价格、数量

    private void setPriceMode(int mode) {
        priceMode = mode;
        boolean fixed = mode == PbOptionTradeUtils.PRICE_MODE_GDJ;
        String name = fixed ? "固定价" : (mode == PbOptionTradeUtils.PRICE_MODE_DSJ ? "对手价" : "最新价");
        tvPriceMode.setText(name);
        etPrice.setHint(fixed ? "价格" : name);
        etPrice.setEnabled(fixed);
        // In the other modes the box is cleared and disabled, because getOrderPrice works out the
        // price from the quote when the order is placed.
        if (!fixed) {
            etPrice.setText("");
        } else {
            PbStockRecord record = getOptionRecord();
            if (record != null && record.HQRecord.nLastPrice > 0) {
                etPrice.setText(record.formatPrice(record.HQRecord.nLastPrice));
            }
        }
        updateChaiDanHint();
    }

    private char getBtnTag() {
        // 固定价为限价委托('0'), 其余按市价的拆单设置
        return priceMode == PbOptionTradeUtils.PRICE_MODE_GDJ ? '0' : '1';
    }

    private void updateChaiDanHint() {
        if (tvChaiDanHint == null) {
            return;
        }
        String qty = etQty.getText().toString().trim();
        // The hint is shown only when the quantity parses to a positive number and
        // getWTChaiDanHintMsg returns text; otherwise it is hidden.
        String hint = PbSTD.StringToInt(qty) > 0 ? PbOptionTradeUtils.getWTChaiDanHintMsg(qty, getBtnTag()) : null;
        if (hint == null) {
            tvChaiDanHint.setVisibility(View.GONE);
        } else {
            tvChaiDanHint.setText(hint);
            tvChaiDanHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 委托价格: 固定价取输入框, 最新价取最新价, 对手价买用卖一价、卖用买一价(没有时用最新价)
     */
    private double getOrderPrice(PbStockRecord record, boolean isBuy, int mode) {
        // Fixed mode reads the input box, even if a quote record exists.
        if (mode == PbOptionTradeUtils.PRICE_MODE_GDJ) {
            return PbSTD.StringToDouble(etPrice.getText().toString());
        }
        if (record == null) {
            return 0;
        }
        double last = record.HQRecord.nLastPrice;
        // Example: a buy in opponent-price mode with sell price 0 and last price 0.25 uses 0.25.
        if (mode == PbOptionTradeUtils.PRICE_MODE_DSJ) {
            double price = isBuy ? record.HQRecord.nSellPrice : record.HQRecord.nBuyPrice;
            return price > 0 ? price : last;
        }
        return last;
    }

    // ------------------------------------------------------------------ 下单

    private void toast(String msg) {
        if (getActivity() != null) {
            PbSingleToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void placeOrder(int btnTag) {
        // The checks run in order: logged-in user, then a selected contract, then a price, then a
        // quantity. The first failure shows a toast and stops.
        if (!PbJYDataManager.getInstance().checkCurrentUserValid()) {
            toast("请先登录交易账户");
            return;
        }
        PbCodeInfo codeInfo = getCurrentOptionCodeInfo();
        if (codeInfo.ContractID == null || codeInfo.ContractID.isEmpty()) {
            toast("请先选择期权合约");
            return;
        }
        String mmlb;
        String kpbz;
        // mmlb is "0" for the two buy buttons and "1" for the two sell buttons. kpbz is "0" for
        // open and "1" for close. Any other tag sends nothing.
        switch (btnTag) {
            case PbOptionTradeUtils.Btn_WT_BuyOpen:
                mmlb = "0";
                kpbz = "0";
                break;
            case PbOptionTradeUtils.Btn_WT_SellClose:
                mmlb = "1";
                kpbz = "1";
                break;
            case PbOptionTradeUtils.Btn_WT_SellOpen:
                mmlb = "1";
                kpbz = "0";
                break;
            case PbOptionTradeUtils.Btn_WT_BuyClose:
                mmlb = "0";
                kpbz = "1";
                break;
            default:
                return;
        }
        PbStockRecord record = getOptionRecord();
        // mmlb "0" counts as a buy, which decides the opponent-price side.
        double price = getOrderPrice(record, "0".equals(mmlb), priceMode);
        if (price <= 0) {
            toast("请输入有效的委托价格");
            return;
        }
        int qty = PbSTD.StringToInt(etQty.getText().toString().trim());
        if (qty <= 0) {
            toast("请输入委托数量");
            return;
        }
        // Manual orders always send bdbz "0".
        sendSplitOrders(codeInfo, record, mmlb, kpbz, "0", price, qty, getBtnTag());
    }

    /**
     * 按拆单设置分笔发出委托(6021), 返回发出的笔数
     */
    private int sendSplitOrders(PbCodeInfo codeInfo, PbStockRecord record, String mmlb, String kpbz, String bdbz,
                                double price, int qty, char btnTag) {
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.ContractID);
        // Without a quote record, the price is sent as the raw String.valueOf of the double.
        String priceStr = record != null ? record.formatPrice(price) : String.valueOf(price);
        String name = record != null ? record.ContractName : null;
        int cd = PbOptionTradeUtils.getCdNum(btnTag);
        // Example: qty 25 with a split size of 10 sends 10, 10 and then 5, and returns 3. A split
        // size of 0 or less sends a single request for all 25.
        int each = cd > 0 ? cd : qty;
        int sent = 0;
        int left = qty;
        while (left > 0) {
            int n = Math.min(each, left);
            int requestNO = PbJYDataManager.getInstance().Request_WT(-1, PAGE_ID, PAGE_ID, tradeMarket,
                    codeInfo.ContractID, name, mmlb, kpbz, priceStr, String.valueOf(n), bdbz);
            // A negative request number stops the loop. Requests already sent stay sent, and the
            // return value counts only those.
            if (requestNO < 0) {
                toast("委托发送失败");
                break;
            }
            // The request number is recorded so that onPageMessage can pick out the reply to this
            // order.
            orderRequests.add(requestNO);
            sent++;
            left -= n;
        }
        return sent;
    }

    /**
     * 持仓以对手价平仓(可用数量); reverse为true时(反手)再以同样数量开反方向的仓
     */
    private void closePosition(JSONObject position, boolean reverse) {
        // Only the quantity that getChicangKeyongNum reports is closed, not the whole position.
        int qty = PbSTD.StringToInt(PbOptionTradeUtils.getChicangKeyongNum(position));
        if (qty <= 0) {
            toast("没有可平的持仓");
            return;
        }
        PbCodeInfo codeInfo = codeInfoOf(position);
        PbStockRecord record = PbTradeDetailUtils.getStockRecord(codeInfo.MarketID, codeInfo.ContractID);
        // Any value of field "112" other than "1", including a missing field, makes isLong true.
        boolean isLong = !"1".equals(position.getAsString("112"));
        // 权利仓卖出平仓, 义务仓买入平仓; 反手开仓方向相同
        String mmlb = isLong ? "1" : "0";
        // The close is always priced by the opponent-price rule. The buy side is used when the
        // position is not long.
        double price = getOrderPrice(record, !isLong, PbOptionTradeUtils.PRICE_MODE_DSJ);
        if (price <= 0) {
            toast("没有该合约的行情, 无法平仓");
            return;
        }
        // Field "125" equal to 1 sends bdbz "1", and anything else sends "0"; the reverse open
        // always uses "0".
        String bdbz = PbSTD.StringToInt(position.getAsString("125")) == 1 ? "1" : "0";
        // The reverse open is sent only if at least one close request went out. It uses the same
        // mmlb and quantity, with kpbz "0".
        if (sendSplitOrders(codeInfo, record, mmlb, "1", bdbz, price, qty, '0') > 0 && reverse) {
            sendSplitOrders(codeInfo, record, mmlb, "0", "0", price, qty, '0');
        }
    }

    private static PbCodeInfo codeInfoOf(JSONObject position) {
        StringBuffer hqCode = new StringBuffer();
        // The trade-side fields "54" and "63" are converted into a quote market and code. The
        // second buffer is filled but not used.
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(position.getAsString("54"),
                position.getAsString("63"), hqCode, new StringBuffer());
        return new PbCodeInfo((short) market, hqCode.toString());
    }

    /**
     * 持仓列表的消息: 100000选中, 100001平仓, 100002反手
     */
    public void onPositionMessage(Message msg) {
        // Messages without a JSONObject position are ignored.
        if (!(msg.obj instanceof JSONObject)) {
            return;
        }
        JSONObject position = (JSONObject) msg.obj;
        switch (msg.what) {
            case MSG_POSITION_SELECT:
                setCurrentOption(codeInfoOf(position));
                break;
            case MSG_POSITION_CLOSE:
            case MSG_POSITION_REVERSE:
                closePosition(position, msg.what == MSG_POSITION_REVERSE);
                break;
            default:
                break;
        }
    }

    private void onOrderReply(long errorCode, JSONObject jData) {
        // A negative error code opens a dialog showing field "2" of the reply, or a default text
        // when that field is empty.
        if (errorCode < 0) {
            String info = jData == null ? null : jData.getAsString("2");
            if (getActivity() == null) {
                return;
            }
            new PbAlertDialog(getActivity()).builder()
                    .setTitle("委托失败")
                    .setMsg(info == null || info.isEmpty() ? "委托失败" : info)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", v -> {
                    })
                    .show();
        } else {
            String wtbh = null;
            if (jData != null) {
                // The order number shown in the toast is field "65" of the first data row, if
                // there is one.
                JSONArray data = (JSONArray) jData.get("data");
                if (data != null && !data.isEmpty()) {
                    wtbh = ((JSONObject) data.get(0)).getAsString("65");
                }
            }
            toast(wtbh == null ? "委托已提交" : "委托已提交, 委托编号:" + wtbh);
            // On success, the shown tab and the quote are refreshed.
            selfUpdate();
        }
    }

    // ------------------------------------------------------------------ 消息

    private void onPageMessage(Message msg) {
        Bundle data = msg.getData();
        int moduleId = data.getInt("moduleId");
        int requestNO = data.getInt("requestNO");
        switch (msg.what) {
            // For trade-module messages of type 1000, only replies to this page's own orders are
            // handled here. The method returns without forwarding and without the global-option
            // check.
            case 1000:
                if (moduleId == PbJYDataManager.MODULE_ID) {
                    if (orderRequests.remove(requestNO)) {
                        Object jData = data.getSerializable("jData");
                        onOrderReply(data.getLong("errorCode"), jData instanceof JSONObject ? (JSONObject) jData : null);
                    }
                    // 交易应答经PbJYDataManager.setHandler到达子页面
                    return;
                }
                // Only function 10 messages refresh the quote panel. The message then goes to
                // every added child page, shown or hidden.
                if (data.getInt("functionNO") == 10) {
                    refreshQuotePanel(false);
                }
                forwardToSubPages(msg, false);
                break;
            case 1002:
                // Type 1002 messages from the trade module are dropped. Other 1002 messages
                // refresh the panel and go only to the shown child page.
                if (moduleId == PbJYDataManager.MODULE_ID) {
                    return;
                }
                refreshQuotePanel(false);
                forwardToSubPages(msg, true);
                break;
            case 1003:
                // A type 1003 message for one of this page's own orders ends the tracking of that
                // request and reports a timeout. Other 1003 messages go only to the shown child
                // page.
                if (moduleId == PbJYDataManager.MODULE_ID && orderRequests.remove(requestNO)) {
                    PbOptionTradeUtils.sendWTTimeoutMsg();
                    return;
                }
                forwardToSubPages(msg, true);
                break;
            default:
                forwardToSubPages(msg, false);
                break;
        }
        // Every message that gets past the returns above also checks whether another screen has
        // changed the global current option.
        checkGlobalOptionChanged();
    }

    private void forwardToSubPages(Message msg, boolean shownOnly) {
        for (int i = 0; i < subPages.length; i++) {
            PbQQTradeBaseFragment page = subPages[i];
            // A page is skipped if it was never created or is not added. When shownOnly is true,
            // every page except the current tab is skipped.
            if (page == null || !page.isAdded() || (shownOnly && i != currentSubPage)) {
                continue;
            }
            page.dispatchFromParent(msg);
        }
    }
}
