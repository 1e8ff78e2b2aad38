/*
 * Shows the option exercise page through a PbQqKCView, which supplies both the layout and the
 * scrolling list. The fragment returns no view holder. Order pushes and the view's own recount
 * message feed one delayed task that reloads the view and shows the no-result hint when updateData
 * returns zero. When the page becomes visible again, it reloads immediately and clears the view's
 * selection if the current option has changed.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.view.View;

import com.galrero.pbmobile.customui.PbQqKCView;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

public class PbQQTradeKeCheFragment extends PbQQTradeBaseFragment {
    private PbQqKCView kcView;

    @Override
    public View getLayoutView() {
        kcView = new PbQqKCView(getActivity(), getBaseHandler());
        return kcView;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onDataAllReturn(int dataType, int requestId, int errorId, long dataId, int arg1, JSONObject jsonObject) {

    }

    @Override
    public void onDataPush(int dataType, int requestId, int functionNO, long errorCode, int reservId, JSONObject jsonObject) {
        switch (functionNO) {
            case 56004:
            case PbJYDataManager.PUSH_WT:
            case PbJYDataManager.FUNC_DRWT:
                scheduleNoResultRefresh();
                break;
        }
    }

    private void scheduleNoResultRefresh() {
        // Replacing the last task with id 6 means a burst of pushes or recount messages leads to a
        // single updateData call, 800 ms later.
        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                new PbFrequencyControlUtils.MyTask(6,
                        () -> {
                            setNoResultHintView(kcView.updateData() == 0 ? View.VISIBLE : View.GONE);
                        },
                        800));
    }
    @Override
    public void onDataCurStatus(int dataType, int requestId, int errorId, long dataId, int arg1, JSONObject jsonObject) {

    }

    @Override
    public void onOtherMessage(int what, Bundle data) {
        if (what == PbQqKCView.MSG_RECOUNT) {
            scheduleNoResultRefresh();
        }
    }


    @Override
    public BaseViewHolder getViewHolder() {
        // This page has no view holder; its list comes from kcView instead.
        return null;
    }

    @Override
    public PbOverScrollListView getOverScrollListView() {
        return kcView.getOverScrollListView();
    }

    @Override
    public void onCurrentOptionChanged() {
        super.onCurrentOptionChanged();
        if(kcView!=null && checkCurrentOptionChaneged(kcView.getCurrentSelectOptionTradeCode())) {
            kcView.resetSelectOptionAndRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // kcView is dereferenced here before the null check below, so this relies on
            // getLayoutView having already run.
            int num = kcView.updateData();
            setNoResultHintView(num == 0 ? View.VISIBLE : View.GONE);
            if(kcView!=null && checkCurrentOptionChaneged(kcView.getCurrentSelectOptionTradeCode())) {
                // Unlike onCurrentOptionChanged, this path resets the selection without a second
                // refresh, because updateData already ran above.
                kcView.resetSelectOption();
            }
            mRequestUtils.wtSynFlashAtDelay();
        }
    }

    @Override
    protected void onThemeChanged() {
        if(kcView !=null) {
            kcView.initViewColors();
        }
    }
}
