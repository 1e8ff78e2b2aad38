/*
 * Shows the option position list with a header for money and floating gain, and keeps both current
 * from trade data replies and pushes. Most triggers lead to scheduleRefresh, which reloads
 * positions, gain and money through a throttled task. loadPositionData writes the shared
 * positionData field on the single-thread executor and then hands the rows to the adapter on the
 * main thread. refreshFloatingGain, detailZSZYWithHoldData and requestHqPush all read that field
 * afterwards. selfUpdate stores two request ids, and onDataAllReturn clears each one as its reply
 * arrives, so the progress bar hides only after both replies.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bonree.agent.android.engine.external.Instrumented;
import com.bonree.agent.android.engine.external.MethodInfo;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

@Instrumented
public class PbQQTradeChiCangFragment extends PbQQTradeBaseFragment<OptionPositionViewHolder> implements AdapterView.OnItemClickListener, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private OptionPositionViewHolder viewHolder;
    private OptionPositionAdapter positionAdapter;
    private OptionPostionHeaderAdapter headerAdapter;
    /**
     * Set by selfUpdate and reset to -1 when the matching reply arrives in onDataAllReturn.
     */
    private int holdRequestId;
    private int moneyRequestId;
    /**
     * Written on the executor thread by loadPositionData, and null after a failed load; read by
     * the gain calculation, the ZSZY count and the quote push request.
     */
    private JSONArray positionData;
    /**
     * Passed to refreshPositionData to order the rows; replaced whenever the view holder reports a
     * new sort choice.
     */
    private Comparator comparator;
    /**
     * A single thread, so loads and gain calculations run one at a time in the order they are
     * queued; shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public OptionPositionViewHolder getViewHolder() {
        viewHolder = new OptionPositionViewHolder(getContext());
        // The initial ordering comes from the view holder before any sort change is reported.
        comparator = viewHolder.getComparator();
        viewHolder.setComparatorChangedListener(comparator -> {
            this.comparator = comparator;
            // A sort change only reorders the same rows, so the reload passes false and skips the
            // quote push request.
            loadPositionData(false);
        });
        return viewHolder;
    }

    @Override
    public void initData() {
        super.initData();
        headerAdapter = new OptionPostionHeaderAdapter(getActivity(), mViewHolder.getHeaderGridView());
        mViewHolder.setAdapter(headerAdapter);
        positionAdapter = new OptionPositionAdapter(getActivity(), getBaseHandler());
        mViewHolder.setAdapter(positionAdapter);

        // The header grid is shown only while the list is expanded; onExpanded and onCollapsed
        // keep it in step later.
        mViewHolder.getHeaderGridView().setVisibility(mPbOverScrollViewHelper.isExpanded() ? View.VISIBLE : View.GONE);
    }

    @Override
    public PbOverScrollListView getOverScrollListView() {
        return mViewHolder.getContentList();
    }

    @Override
    public void onExpanded() {
        super.onExpanded();
        mViewHolder.getHeaderGridView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCollapsed() {
        super.onCollapsed();
        mViewHolder.getHeaderGridView().setVisibility(View.GONE);
    }

    @Override
    public void onDataAllReturn(int dataType, int requestId, int errorId, long dataId, int arg1, JSONObject jsonObject) {
        if (requestId == moneyRequestId) {
            refreshMoneyInfo();
            moneyRequestId = -1;
        } else if (requestId == holdRequestId) {
            // Both the load and the gain calculation run on the same single-thread executor, so
            // the gain task queued second reads the positionData the load just produced. Once the
            // gain is shown, its completion task requests quote push with the incremental flag
            // forced to true.
            loadPositionData(true);
            refreshFloatingGain(() -> OptionDataManager.getInstance().requestPositionHQPushData(true, positionData));
            holdRequestId = -1;
        }

        // Progress hides only once both ids have been reset to -1 by their replies, in either
        // order.
        if (holdRequestId == -1 && moneyRequestId == -1) {
            dissmissProgress();
        }
    }

    @Override
    public void onDataPush(int dataType, int requestId, int functionNO, long errorCode, int reservId, JSONObject jsonObject) {
        boolean needRefresh = false;
        switch (dataType) {
            case 90000:
                // Data type 90000 reloads the rows without a new push request, recalculates the
                // gain and calls predictWtStatusChangedWithHQPush.
                loadPositionData(false);
                refreshFloatingGain(null);
                predictWtStatusChangedWithHQPush();
                break;
            case PbJYDataManager.MODULE_ID:
                switch (functionNO) {
                    case 56004:
                        if (jsonObject != null) {
                            // Function 56004 triggers a refresh only when field "223" parses to 5.
                            if (5 == PbSTD.StringToInt(jsonObject.getAsString("223"))) {
                                needRefresh = true;
                            }
                        }
                        break;
                    case PbJYDataManager.PUSH_WT:
                    case 56006:
                    case 56019:
                    case 56014:
                        needRefresh = true;
                        break;
                    case PbJYDataManager.FUNC_MONEY:
                        // A money push updates only the header money figures, through the
                        // frequency control with a 400 ms interval, rather than a full refresh.
                        PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(
                                new PbFrequencyControlUtils.MyTask(8,
                                        () -> refreshMoneyInfo(),
                                        400), this);
                        break;
                    case PbJYDataManager.FUNC_HOLDSTOCK:
                    case PbJYDataManager.FUNC_DRWT:
                        needRefresh = true;
                        break;
                }
                // The flag lets several function numbers share a single scheduled refresh.
                if (needRefresh) {
                    scheduleRefresh();
                }
                break;
            case 90007:
                PbLog.d("==>cloud trade push" + jsonObject);
                // Data type 90007 only logs and asks for the ZSZY list again.
                mRequestUtils.requestZSZY();
                break;
        }
    }

    @Override
    public void onDataCurStatus(int dataType, int requestId, int functionNO, long errorCode, int status, JSONObject jsonObject) {
        if (status < 0) { //出错，取消显示进度条
            dissmissProgress();
        }
    }

    @Override
    public void onOriginalMsg(Message msg) {
        int FunctionNo = msg.getData().getInt("functionNO");
        if (msg.what == PbYunJYManager.MSG_CLOUD_TRADE
                && FunctionNo == PbYunJYManager.FUNC_ZSZY_LIST
                && msg.arg1 == PbYunJYManager.ARG_LIST_RETURN) {
            // When the cloud trade ZSZY list returns, a 500 ms interval task (id 12340) rebuilds
            // the ZSZY map from the current positions. It then invalidates the list on the top
            // handler's thread so the rows redraw.
            PbOptionRequestUtils.postTaskAtInterval(12340, () -> {
                PbLog.d("==>cloud trade request return");
                PbLog.d("==>zszy num=" + detailZSZYWithHoldData());
                PbOptionTradeUtils.getTopHandler().post(() -> {
                    positionAdapter.notifyDataSetInvalidated();
                    PbLog.d("==>refresh list");
                });
            }, 500, false);
        }
    }

    @Override
    public void onOtherMessage(int what, Bundle data) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the page becomes visible again, it resyncs and refreshes.
            refreshPage();
        }
    }

    @Override
    public void onCurrentOptionChanged() {
        super.onCurrentOptionChanged();
        checkIfCurrentSelectOptionChanged();
    }

    public void checkIfCurrentSelectOptionChanged() {
        // The adapter keeps a string for the last selected row. If that string no longer contains
        // the current option's ContractID, it is cleared and the list redraws. For example, if the
        // string holds contract A and the current option is B, the selection is cleared.
        if (positionAdapter != null && positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD != null) {
            PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();
            if (codeInfo != null) {
                if (!positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD.contains(codeInfo.ContractID)) {
                    positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD = "";
                    positionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void refreshPage() {
        mViewHolder.getHeaderGridView().setVisibility(mPbOverScrollViewHelper.isExpanded() ? View.VISIBLE : View.GONE);
        // Points trade data callbacks back at this fragment's handler before new requests go out.
        PbJYDataManager.getInstance().setHandler(getBaseHandler());
        checkIfCurrentSelectOptionChanged();
        scheduleRefresh();
        // Calls wtSynFlashAtDelay after the throttled refresh has been queued.
        mRequestUtils.wtSynFlashAtDelay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setOverScrollMode(this, getOverScrollListView());
        }
        if (null != getBaseHandler()) {
            // refreshPage runs 500 ms after resume. A fresh PbHandler is used when the base
            // handler is not available yet.
            getBaseHandler().postDelayed(() -> {
                refreshPage();
            }, 500);
        } else {
            new PbHandler().postDelayed(() -> {
                refreshPage();
            }, 500);
        }

        mRequestUtils.requestZSZY();
    }

    public void selfUpdate() {
        // With the trade channel down, only a toast is shown and neither id changes. Otherwise
        // both requests go out, and progress hides after both replies, in either order.
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
        } else {
            moneyRequestId = PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver);
            holdRequestId = PbJYDataManager.getInstance().Request_HoldStock(-1, mOwner, mReceiver, "", "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MethodInfo.onItemClickEnter(view,position, PbQQTradeChiCangFragment.class);
        // Row lookup and setting the current option run on the io thread. A null row completes
        // without emitting, so the page does not switch.
        Observable.create((ObservableOnSubscribe<PbCodeInfo>) emitter -> {
            Object entry = parent.getItemAtPosition(position);
            if (entry == null) {
                emitter.onComplete();
                return;
            }

            JSONObject item = (JSONObject) entry;
            // The contract code comes from field "63", and the quote market is derived from field
            // "54" together with that code.
            String code = item.getAsString("63");
            int nMarketID = PbTradeData.GetHQMarketFromTradeMarket(item.getAsString("54"), code);
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = (short) nMarketID;
            codeInfo.ContractID = code;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            emitter.onNext(codeInfo);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(o -> {
                    //跳转到下单页
                    ((PbTradeDetailActivity) getActivity()).setOrderPageChecked(0);
                });
        MethodInfo.onItemClickEnd();
    }

    @Override
    public void requestHqPush() {
        // Each call replaces the pending task 451111, so a burst of calls yields one request after
        // 1000 ms. The incremental flag is true unless the current user's getIncreQueryFlag is
        // "0".
        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                new PbFrequencyControlUtils.MyTask(451111,
                        () -> {
                            OptionDataManager.getInstance().requestPositionHQPushData(!"0".equals(PbJYDataManager.getInstance().getCurrentUser()
                                    .getIncreQueryFlag()), positionData);
                            mRequestUtils.requestZSZY();
                        },
                        1000, false));
    }

    @Override
    public void onThemeChanged() {
        // Colours are reapplied first; the adapters are then rebuilt so their views use the new
        // theme.
        mViewHolder.initViewColors();
        headerAdapter = new OptionPostionHeaderAdapter(getActivity(), mViewHolder.getHeaderGridView());
        mViewHolder.setAdapter(headerAdapter);
        positionAdapter = new OptionPositionAdapter(getActivity(), getBaseHandler());
        mViewHolder.setAdapter(positionAdapter);
        // The new adapters start empty, so positions, gain and money are loaded into them again.
        scheduleRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    private void scheduleRefresh() {
        // Task id 8 with a 400 ms interval, tied to the fragment lifecycle, so frequent pushes do
        // not reload on every event.
        PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(
                new PbFrequencyControlUtils.MyTask(8,
                        () -> {
                            loadPositionData(true);
                            refreshFloatingGain(null);
                            refreshMoneyInfo();
                            PbLog.d("刷新持仓....");
                        },
                        400), this);
    }

    private void refreshFloatingGain(Runnable task) {
        Observable.create((ObservableOnSubscribe<String[]>) emitter -> {
            // The result array's first element feeds the floating gain and its second feeds the
            // total money in the header.
            String[] result = OptionDataManager.getInstance().calFloatingGain(positionData, true);
            emitter.onNext(result);
            emitter.onComplete();
        })
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.from(executor))
                .subscribe(
                        (Consumer<String[]>) s -> headerAdapter.setFloatingGainAndTotalMoney(s[0], s[1]),
                        (Consumer<Throwable>) throwable -> {
                        },
                        () -> {
                            // The completion callback runs only after a successful calculation.
                            // The optional task then runs on the inherited workerThread instead of
                            // the main thread.
                            if (task == null) {
                                return;
                            }
                            workerThread.execute(task);
                        }
                );
    }

    private void loadPositionData(boolean needRequestPush) {
        Observable.create((ObservableOnSubscribe<JSONArray>) emitter -> {
            // The field is assigned before the null check, so a failed load leaves positionData
            // null while the adapter keeps its previous rows.
            positionData = OptionDataManager.getInstance().refreshPositionData(comparator);
            if (positionData == null) {
                emitter.onError(new Throwable("持仓数据获取失败"));
                return;
            }
            emitter.onNext(positionData);
            emitter.onComplete();
        })
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.from(executor))
                .subscribe(
                        (Consumer<JSONArray>) jsons -> {
                            positionAdapter.setResultData(jsons);
                            // Only callers that pass true, meaning the set of positions may have
                            // changed, request quote push.
                            if (needRequestPush) {
                                requestHqPush();
                            }
                        },
                        (Consumer<Throwable>) throwable ->
                                throwable.printStackTrace()
                );
    }

    /**
     * Rebuilds the current trade data's ZSZY map from scratch, creating it if missing or clearing
     * it otherwise. Each position with a non-empty ZSZY array is stored under its option map key,
     * and the method returns the total entry count. For example, rows with 2, 0 and 1 entries
     * leave 2 keys and return 3. With no positions loaded, the map is left alone and the method
     * returns 0.
     */
    public int detailZSZYWithHoldData() {
        if (positionData == null) {
            return 0;
        }
        HashMap<String, JSONArray> zszyMapCloud;
        zszyMapCloud = PbJYDataManager.getInstance().getCurrentTradeData().mZSZYMap;
        if (null == zszyMapCloud) {
            PbJYDataManager.getInstance().getCurrentTradeData().mZSZYMap = new HashMap<>();
            zszyMapCloud = PbJYDataManager.getInstance().getCurrentTradeData().mZSZYMap;
        } else {
            zszyMapCloud.clear();
        }
        int num = 0;
        for (int i = 0; i < positionData.size(); i++) {
            JSONObject holdItem = (JSONObject) positionData.get(i);
            JSONArray jsonArray = PbYunJYManager.getInstance(PbOptionTradeUtils.getTopHandler()).getOptionPositionZSZY(holdItem);
            if (jsonArray != null && jsonArray.size() > 0) {
                num += jsonArray.size();
                zszyMapCloud.put(PbOptionTradeUtils.getOptionMapKey(holdItem), jsonArray);
            }
        }
        return num;
    }

    private void refreshMoneyInfo() {
        //资金信息
        JSONObject mMoneyInfoData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
        // Only the first element of the money "data" array is shown; a missing or empty array
        // leaves the header unchanged.
        JSONArray resultArray = (JSONArray) mMoneyInfoData.get("data");
        if (resultArray != null && resultArray.size() > 0) {
            JSONObject item = (JSONObject) resultArray.get(0);
            headerAdapter.setMoneyInfo(item);
        }
    }
}
