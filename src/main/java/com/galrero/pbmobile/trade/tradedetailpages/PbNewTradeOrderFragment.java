/*
 * Futures order page over the funds table, with its own layout that holds a contract search layer.
 * initExtraViews wires an entry view that opens the layer and a cancel view that closes it.
 * isDirectBack and isSearchLayoutShowing tell a host whether the back key should close the layer
 * through onBackPressed.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeTableFragment;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 期货交易-下单（资金），带合约搜索层（在 DrawerLayout drawer_layout 里），返回键先关闭搜索层
 */
public class PbNewTradeOrderFragment extends PbTradeTableFragment {

    /** 本页根视图，宿主页面在其中查找 drawer_layout */
    public View viewHolder;

    private View searchLayout;
    private EditText searchEdit;

    public PbNewTradeOrderFragment() {
        super(TABLE_MONEY, PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_new_trade_order_fragment;
    }

    @Override
    protected void initExtraViews(View root) {
        // Null until initExtraViews runs.
        viewHolder = root;
        searchLayout = root.findViewById(R.id.pb_new_trade_search_layout);
        searchEdit = (EditText) root.findViewById(R.id.pb_new_trade_search_edit);
        root.findViewById(R.id.pb_new_trade_search_entry).setOnClickListener(v -> showSearchLayout());
        root.findViewById(R.id.pb_new_trade_search_cancel).setOnClickListener(v -> hideSearchLayout());
    }

    public void showSearchLayout() {
        searchLayout.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
    }

    private void hideSearchLayout() {
        // The query is cleared so the layer opens empty next time, and the keyboard is hidden
        // using the edit box's window token.
        searchEdit.setText("");
        searchLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and in that case the keyboard is left as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    public boolean isSearchLayoutShowing() {
        // Returns false before initExtraViews, while searchLayout is still null.
        return searchLayout != null && searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 本页不在显示（未加入或已隐藏）时返回键直接交给宿主页面
     */
    public boolean isDirectBack() {
        // Uses Fragment state, so a detached or hidden page reports direct back whether or not the
        // layer is open.
        return !isAdded() || isHidden();
    }

    /**
     * 返回键：关闭搜索层
     */
    public void onBackPressed() {
        // Runs even when the layer is already closed; it then only clears the text and hides the
        // keyboard again.
        hideSearchLayout();
    }
}
