/*
 * Shows the current day's option orders in a list and keeps it in step with trade replies and
 * pushes. The rows come from the "data" array of PbJYDataManager's current trade data (GetDRWT).
 * They are always handed to entrustAdapter together with the comparator last chosen in the view
 * holder. Showing the page registers the base handler, draws the cached orders and sends a new
 * request. Replies that count as a real change then schedule a reload through
 * PbFrequencyControlUtils. A message with what 1000111 sends requestWtCD, and only the FUNC_CD
 * reply whose id matches the stored requestId dismisses the circle progress.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionEntrustViewHolder;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import java.util.Comparator;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * desc:期权交易委托页面
 */
public class PbQQTradeWeiTuoFragment extends PbQQTradeBaseFragment<OptionEntrustViewHolder<Activity>> implements PbOnThemeChangedListener
{
    private Timer refreshTimer = null;
    private OptionEntrustAdapter entrustAdapter;
    /**
     * Holds the id from the latest requestWtCD call; each new call overwrites it, so a FUNC_CD
     * reply to an earlier call is ignored.
     */
    private int requestId;
    /**
     * Sort order passed with every setResultData call; it starts as the view holder's comparator
     * and is replaced whenever the user picks another.
     */
    private Comparator comparator;
    
    @Override
    public OptionEntrustViewHolder getViewHolder()
    {
        return new OptionEntrustViewHolder(getActivity());
    }
    
    @Override
    public void initData()
    {
        super.initData();
        // The adapter shares the fragment's base handler, the same handler registered with
        // PbJYDataManager each time the page is shown.
        entrustAdapter = new OptionEntrustAdapter(getContext(), getBaseHandler());
        mViewHolder.setAdapter(entrustAdapter);
        comparator = mViewHolder.getComparator();
        // A new sort order re-sorts the cached orders at once without a request; a missing or
        // empty array leaves the list untouched.
        mViewHolder.setComparatorChangedListener((c) ->
        {
            comparator = c;
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null)
            {
                JSONArray array = (JSONArray) tradeData.GetDRWT().get("data");
                if (array != null && array.size() != 0)
                {
                    entrustAdapter.setResultData(array, comparator);
                }
            }
        });
    }
    
    /**
     * 主动获取当日委托数据
     */
    public void selfUpdate()
    {
        // When the trade channel is down the method returns before showProgress, so no spinner is
        // left waiting for a reply that will not come.
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false))
        {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // This progress is dismissed when a reply or push counts as a real change, or when what
        // 1003 arrives in onOtherMessage.
        showProgress();
        mRequestUtils.wtSynFlashAtDelay();
    }
    
    @Override
    public PbOverScrollListView getOverScrollListView()
    {
        return mViewHolder.getContentList();
    }
    
    @Override
    public void onThemeChanged()
    {
        mViewHolder.initViewColors();
        // The adapter is rebuilt and set again so its rows are drawn with the colours just
        // applied, then filled again with the day's orders.
        entrustAdapter = new OptionEntrustAdapter(getContext(), getBaseHandler());
        mViewHolder.setAdapter(entrustAdapter);
        // With false, an empty order array is still passed to the fresh adapter and the no-result
        // hint is left as it was.
        refreshOrderList(false);
    }
    
    @Override
    public void onDataCurStatus(int mid, int sid, int flag, long serial, int size, JSONObject object)
    {
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            // Registered first, before the requests below are sent.
            PbJYDataManager.getInstance().setHandler(getBaseHandler());
            
            // Any flag other than "0", null included, also sends requestHqWithCDList.
            if (!"0".equals(PbJYDataManager.getInstance().getCurrentUser().getIncreQueryFlag()))
            {
                requestHqWithCDList();
            }
            // Cached orders are drawn at once (true shows the hint when empty), then the request
            // refreshes them.
            refreshOrderList(true);
            mRequestUtils.wtSynFlashAtDelay();
        }
        else
        {
            ((PbTradeDetailActivity) getActivity()).stopUpdateAnimation();
        }
    }
    
    /**
     * The tag only matters when the array is null or empty: true shows the no-result hint and
     * leaves the adapter alone, false passes the empty array to the adapter and leaves the hint
     * unchanged. A non-empty array always hides the hint and loads the rows.
     */
    private void refreshOrderList(boolean tag)
    {
        if (entrustAdapter != null)
        {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null)
            {
                JSONArray array = (JSONArray) tradeData.GetDRWT().get("data");
                if (array == null || array.size() == 0)
                {
                    if (tag) setNoResultHintView(View.VISIBLE);
                    else entrustAdapter.setResultData(array, comparator);
                }
                else
                {
                    setNoResultHintView(View.GONE);
                    entrustAdapter.setResultData(array, comparator);
                }
            }
        }
    }
    
    @Override
    public void onDataAllReturn(int nPacketType, int nRequestId, int nFunctionId, long nErrorCode, int nReservId, JSONObject json)
    {
        if (nPacketType == PbJYDataManager.MODULE_ID)
        {
            boolean isRealChanged = false;
            // Only three replies count as a real change to the orders: function 56004 whose field
            // "223" parses to 1, function 56005, and function 6020.
            if (nFunctionId == 56004)
            {
                if (json != null && 1 == PbSTD.StringToInt(json.getAsString("223")))
                {
                    isRealChanged = true;
                }
            }
            else if (nFunctionId == PbJYDataManager.PUSH_WT || nFunctionId == PbJYDataManager.FUNC_DRWT)
            {
                isRealChanged = true;
            }
            else if (nFunctionId == PbJYDataManager.FUNC_CD && nRequestId == requestId)
            {
                // This reply only stops the circle progress; it neither sets isRealChanged nor
                // reloads the list.
                mRequestUtils.dismissCircleProgress();
            }
            if (isRealChanged)
            {
                dissmissProgress();
                // The reload is handed to PbFrequencyControlUtils as task 7 with interval 400,
                // bound to this fragment's lifecycle. The lambda reads GetDRWT when it runs, so it
                // shows the orders as they are then, not as they were when the reply arrived.
                PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(
                        7,
                        () ->
                        {
                            JSONObject objs = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            if (objs != null)
                            {
                                JSONArray array = (JSONArray) objs.get("data");
                                if (array == null || array.size() == 0)
                                {
                                    // Unlike refreshOrderList(false), an empty result here only
                                    // shows the hint and keeps the adapter's old rows.
                                    setNoResultHintView(View.VISIBLE);
                                }
                                else
                                {
                                    setNoResultHintView(View.GONE);
                                    entrustAdapter.setResultData(array, comparator);
                                }
                            }
                        }
                        , 400), this);
            }
        }
        else if (nPacketType == 90000)
        {
            predictWtStatusChangedWithHQPush();
        }
    }
    
    @Override
    public void onDataPush(int nPacketType, int nRequestId, int nFunctionId, long nErrorCode, int nReservId, JSONObject json)
    {
        if (nPacketType == PbJYDataManager.MODULE_ID)
        {
            // Same rule as in onDataAllReturn, but with no FUNC_CD branch, so a push never
            // dismisses the circle progress.
            boolean isRealChanged = nFunctionId == 56004
                    ? json != null && 1 == PbSTD.StringToInt(json.getAsString("223"))
                    : nFunctionId == PbJYDataManager.PUSH_WT || nFunctionId == PbJYDataManager.FUNC_DRWT;
            if (isRealChanged)
            {
                dissmissProgress();
                PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(
                        7,
                        () ->
                        {
                            JSONObject objs = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            if (objs != null)
                            {
                                JSONArray array = (JSONArray) objs.get("data");
                                if (array == null || array.size() == 0)
                                {
                                    setNoResultHintView(View.VISIBLE);
                                }
                                else
                                {
                                    setNoResultHintView(View.GONE);
                                    entrustAdapter.setResultData(array, comparator);
                                }
                            }
                        }
                        , 400), this);
            }
        }
        else if (nPacketType == 90000)//行情服推，预测委托状态
        {
            predictWtStatusChangedWithHQPush();
        }
    }
    
    @Override
    public void onOtherMessage(int what, Bundle bundle)
    {
        if (what == 1003)
        {
            JSONObject object = (JSONObject) bundle.getSerializable("jData");
            String info;
            if (object == null)
            {
                info = "发送数据超时";
            }
            else
            {
                // Field "2" of jData gives the message text; a missing object or field falls back
                // to the timeout text.
                info = object.getAsString("2");
                if (info == null)
                {
                    info = "发送数据超时";
                }
            }
            dissmissProgress();
            // The dialog cannot be cancelled or dismissed by touching outside it, and its confirm
            // listener has an empty body.
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg(info)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                        }
                    }).show();
        }
    }
    
    @Override
    public void onOriginalMsg(Message msg)
    {
        if (msg != null && msg.what == 1000111)
        {
            if (msg.obj instanceof JSONObject)
            {
                JSONObject data = (JSONObject) msg.obj;
                // Only JSONObject payloads send the request; the returned id is kept so the
                // matching FUNC_CD reply can be recognised.
                requestId = mRequestUtils.requestWtCD(data);
            }
        }
    }
}
