/*
 * Draws an intraday trend chart for the current option and its underlying stock, with a small
 * progress ring over it. Showing the page, changing the option and pressing refresh each request
 * the option trend first. The matching option reply fills optionTrendRecords and sends the stock
 * request, and the stock reply fills stockTrendRecords and hides the ring. Quote pushes merge the
 * latest option tick into optionTrendRecords through setOptionDataForTLine. Every redraw goes
 * through postTrendUpdate, which schedules it under task key 261 at interval 500.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbMyCircleProgressBar;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * 走势图
 */
public class PbQQTradeZouShiFragment extends PbQQTradeBaseFragment
{
    
    private PbTrendLineView trendLineView;
    /**
     * Both record lists come from PbGlobalData and are refilled in place with clear and addAll
     * rather than being replaced.
     */
    private ArrayList<PbTrendRecord> optionTrendRecords;
    private ArrayList<PbTrendRecord> stockTrendRecords;
    
    /**
     * Replies are matched against these ids, which each new request overwrites.
     */
    private int optionRequestId;
    private int stockRequestId;
    
    private PbMyCircleProgressBar progressBar;
    
    @Override
    public View getLayoutView()
    {
        trendLineView = new PbTrendLineView(mActivity, false, true, true, false);
        optionTrendRecords = PbGlobalData.getInstance().getTrendDataArray();
        stockTrendRecords = PbGlobalData.getInstance().getTrendStockDataArray();
        
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.addView(trendLineView);
        
        //添加圆环
        progressBar = new PbMyCircleProgressBar(getActivity());
        // RelativeLayout.LayoutParams sizes and setMargins values are raw pixels, so the ring's
        // on-screen size changes with screen density.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(50, 50);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 10, 10, 0);
        layout.addView(progressBar, layoutParams);
        progressBar.setVisibility(View.GONE);
        
        return layout;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // A MarketID of 0 skips the request and leaves the ring hidden.
        if (!hidden && getCurrentOptionCodeInfo().MarketID != 0)
        {
            progressBar.setVisibility(View.VISIBLE);
            requestOptionTrend();
        }
    }
    
    @Override
    public void onCurrentOptionChanged()
    {
        super.onCurrentOptionChanged();
        if (getCurrentOptionCodeInfo().MarketID != 0)
        {
            progressBar.setVisibility(View.VISIBLE);
            // The old chart is hidden until the new option's trend reply makes it visible again.
            trendLineView.setVisibility(View.GONE);
            requestOptionTrend();
        }
    }
    
    @Override
    public void onRefreshBtnClicked()
    {
        super.onRefreshBtnClicked();
        if (getCurrentOptionCodeInfo().MarketID != 0)
        {
            progressBar.setVisibility(View.VISIBLE);
            requestOptionTrend();
        }
    }
    
    @Override
    protected void onThemeChanged()
    {
        if (trendLineView != null)
        {
            trendLineView.initViewColors();
            trendLineView.invalidate();
        }
    }
    
    @Override
    public void onDataAllReturn(int nPacketType, int nRequestId, int nFunctionId, long nErrorCode, int nReservId, JSONObject json)
    {
        if (nFunctionId == 11)
        {
            // Replies are matched by request id against the ids returned by the last requests.
            // Replies with any other id are dropped.
            if (optionRequestId == nRequestId)
            {
                ArrayList<PbTrendRecord> tempData = PbHQDataManager.getInstance().parseHQTrendData(json, getCurrentOptiondata());
                // The stock request is sent as soon as the option reply matches, even when parsing
                // gives null. In that case the old option records are kept, and the chart is still
                // redrawn.
                requestStockTrend();
                if (tempData != null)
                {
                    optionTrendRecords.clear();
                    optionTrendRecords.addAll(tempData);
                }
                if (trendLineView != null)
                {
                    postTrendUpdate(getCurrentStockdata(), getCurrentOptiondata());
                }
                // The chart reappears once the option trend is back, but the ring stays until the
                // stock reply hides it.
                trendLineView.setVisibility(View.VISIBLE);
                PbLog.d("==>", "期权走势回来");
            }
            else if (stockRequestId == nRequestId)
            {
                ArrayList<PbTrendRecord> tempData = PbHQDataManager.getInstance().parseHQTrendData(json, getCurrentStockdata());
                if (tempData != null)
                {
                    stockTrendRecords.clear();
                    stockTrendRecords.addAll(tempData);
                }
                if (trendLineView != null)
                {
                    postTrendUpdate(getCurrentStockdata(), getCurrentOptiondata());
                }
                progressBar.setVisibility(View.GONE);
                PbLog.d("==>", "标的走势回来");
            }
        }
    }
    
    @Override
    public void onDataPush(int nPacketType, int nRequestId, int nFunctionId, long nErrorCode, int nReservId, JSONObject json)
    {
        if (nPacketType == 90000)
        {
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord optionRecord = new PbStockRecord();
            
            PbCodeInfo optionCode = getCurrentOptionCodeInfo();
            PbStockRecord stockCode = getCurrentStockdata();
            
            // Fresh records are filled from the latest quote data; a null code gives false without
            // a lookup.
            boolean isStockDataChanged = stockCode == null ? false : PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(stockRecord, stockCode.MarketID, stockCode.ContractID, false);
            boolean isOptionDataChanged = optionCode == null ? false : PbHQDataManager.getInstance().getHQData_QQ().getData(optionRecord, optionCode.MarketID, optionCode.ContractID, false);
            
            if (isStockDataChanged || isOptionDataChanged)
            {
                // The option tick is merged first, so the redraw below draws records that already
                // hold it.
                setOptionDataForTLine(optionRecord, true);
                postTrendUpdate(stockRecord, optionRecord);
            }
        }
    }
    
    private void postTrendUpdate(PbStockRecord stockRecord, PbStockRecord optionRecord)
    {
        // Without mRequestUtils, nothing is scheduled and the chart keeps its last drawing.
        if (mRequestUtils != null)
        {
            // Replies and pushes share key 261, so every redraw of this chart goes through the
            // same interval-500 scheduling. The runnable uses the records passed in, not ones read
            // later.
            PbOptionRequestUtils.postTaskAtInterval(261, new Runnable()
            {
                @Override
                public void run()
                {
                    trendLineView.updateData(optionRecord, stockRecord);
                    trendLineView.updateAllView();
                }
            }, 500, true);
        }
    }
    
    @Override
    public void onOtherMessage(int nPacketType, Bundle bundle)
    {
    
    }
    
    @Override
    public void onDataCurStatus(int mid, int sid, int flag, long serial, int size, JSONObject object)
    {
    
    }
    
    /**
     * 设置走势图数据
     */
    public void setOptionDataForTLine(PbStockRecord optionDetailData, boolean nowTime)
    {
        // With nowTime false, the records are never touched.
        if (nowTime == false)
        {
            return;
        }
        
        if (optionDetailData == null || optionDetailData.HQRecord == null)
        {
            return;
        }
        
        PbTrendRecord tRecord = new PbTrendRecord();
        // Integer division drops the last five digits. For example, 93015000 and 93059999 both
        // give 930, so two updates like these merge into one record.
        tRecord.time = optionDetailData.HQRecord.nUpdateTime / 100000;
        tRecord.volume = optionDetailData.HQRecord.currentCJ;
        tRecord.now = optionDetailData.HQRecord.nLastPrice;
        
        int counts = optionTrendRecords.size();
        // A tick older than the last record is dropped, so the list stays ordered by time.
        if (counts != 0 && tRecord.time < optionTrendRecords.get(optionTrendRecords.size() - 1).time)//时间倒退则不更新
        {
            return;
        }
        //新的时间点追加记录，同一时间点合并到最后一条
        if (counts == 0 || tRecord.time > optionTrendRecords.get(optionTrendRecords.size() - 1).time)
        {
            // Appending stops once there are 1501 records, since the check only fails above 1500.
            // Ticks that match the last record's time are still merged.
            if (counts > 1500)
            {
                return;
            }
            optionTrendRecords.add(tRecord);
        }
        else
        {
            PbTrendRecord lastRecord = optionTrendRecords.get(optionTrendRecords.size() - 1);
            // Volume accumulates within a time point, while the price becomes the latest value.
            lastRecord.volume += tRecord.volume;
            lastRecord.time = tRecord.time;
            lastRecord.now = tRecord.now;
        }
    }
    
    private void requestOptionTrend()
    {
        // If either reference is null, no request is sent, optionRequestId keeps its old value,
        // and a ring already shown stays visible.
        if (mParentFragment != null && mRequestUtils != null)
        {
            optionRequestId = mRequestUtils.requestTrendLineAtInterval(getCurrentOptiondata().MarketID, getCurrentOptiondata().ContractID);
            PbLog.d("==>", "请求期权走势数据");
        }
    }
    
    private void requestStockTrend()
    {
        if (mParentFragment != null)
        {
            stockRequestId = mRequestUtils.requestTrendLineAtInterval(getCurrentStockdata().MarketID, getCurrentStockdata().ContractID);
            PbLog.d("==>", "请求标的走势数据" + getCurrentStockdata().toString());
        }
    }
    
    @Override
    public PbOverScrollListView getOverScrollListView()
    {
        // This page has no list and no view holder; its whole view is built in getLayoutView.
        return null;
    }
    
    @Override
    public BaseViewHolder getViewHolder()
    {
        return null;
    }
}
