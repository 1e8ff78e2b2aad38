/*
 * Tracks whether the startup option base data has come back, and re-issues the query when it seems
 * stuck. The public check methods read the status through getQueryStatus. They may then restart
 * the query with startDataQueryAsync and start polling with showProgressWithTimer. The main-thread
 * timerHandler polls the query manager once a second while a loading dialog shows. After ten
 * re-posts it swaps the loading dialog for a timeout dialog. If the outstanding list comes back
 * null first, it calls the DataResponseCallback. The dialogs, moduleObject and retryCount are
 * shared between the check methods and the handler.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * 期权基础数据是否返回的检测
 *
 */
public class PbOptionBaseDataCheck
{
    private PbAlertDialog alertDialog;
    /**
     * Built fresh for the current activity by showLoadingDialog and released by dismissDialogs.
     */
    private Dialog loadingDialog;
    /**
     * Shown when ten polls pass without the outstanding list becoming null.
     */
    private PbAlertDialog timeoutDialog;

    private DataResponseCallback callback;
    /**
     * Created lazily and reused across calls; it is handed to the query manager together with the
     * top page id.
     */
    private PbModuleObject moduleObject;
    /**
     * Counts the polls in the current chain; showProgressWithTimer sets it to 0, and so does
     * reaching 10.
     */
    private int retryCount = 0;
    
    public PbOptionBaseDataCheck(DataResponseCallback callback)
    {
       this.callback = callback;
    }

    /**
     * Returns true at once if every item has already returned; otherwise it returns whatever
     * startQuery reports.
     */
    public boolean startDataQueryAsync()
    {
        if (null == moduleObject)
        {
            moduleObject = new PbModuleObject();
        }
        // The module lookup is repeated on each call until it fills mModuleObj.
        if (null == moduleObject.mModuleObj)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        // 如果所有的数据都已经请求完毕，则直接返回
        if(PbHQStartQueryManager.getInstance().checkAllReturn())
        {
            return true;
        }
        // The query is bound to whichever page is on top when this runs.
        int pageId =  PbUIManager.getInstance().getTopPageId();
        PbHQStartQueryManager.getInstance().setModule(PbMobileApplication.getInstance(), moduleObject, pageId);
        return PbHQStartQueryManager.getInstance().startQuery();
    }

    private void showTimeoutDialog()
    {
        ArrayList<PbHQStartQueryManager.DataQueryEntry> notResponse = PbHQStartQueryManager.getInstance().getOptionDataNotResponse();
        // Nothing is shown when no data is outstanding or no activity is available.
        if(null == notResponse) return;
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if(null == activity) return;
        // At most one timeout dialog is kept; a visible one is replaced.
        if(timeoutDialog!=null && timeoutDialog.isShowing())
        {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
        timeoutDialog = new PbAlertDialog(activity).builder()
                .setTitle(activity.getResources().getString(R.string.start_up_query_timeout))
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                    }
                });
        timeoutDialog.show();
    }

    /**
     * 检测当前数据是否全部请求返回
     */
    public boolean checkOptionDataReturn()
    {
        // While offline it reports false and neither polls nor shows a dialog.
        if (!PbGlobalData.getInstance().getNetWorkStatus())
        {
            return false;
        }
        // 是否要重新查询
        boolean isQuery = false;

        if (PbHQStartQueryManager.REQUEST_STATUS.QUERYING == getQueryStatus())
        {
            long lastRequestTime = PbHQStartQueryManager.getInstance().mRequestTime;
            long current = System.currentTimeMillis();
            long timeDiff = current - lastRequestTime;
            // 当前查询的时间大于10秒；设置为自动重新查询
            if(timeDiff > 10000)
            {
                startDataQueryAsync();
                isQuery = true;
            }
            // The loading dialog and poll start whenever a query is running, even one younger than
            // 10 seconds.
            showProgressWithTimer();
        }
        else if (PbHQStartQueryManager.REQUEST_STATUS.SUCCESS == getQueryStatus())
        {
            // 数据返回成功
        }
        // False only when a re-query was just issued; a query still within its 10 seconds reports
        // true.
        return !isQuery;
    }

    /**
     * 检测当前数据是否全部请求返回
     */
    public boolean checkOptionDataReturnWhenReconnect()
    {
        // Any status other than SUCCESS re-queries without checking its age, then starts polling.
        if (PbHQStartQueryManager.REQUEST_STATUS.SUCCESS != getQueryStatus())
        {
            // 重连查询
            startDataQueryAsync();
            showProgressWithTimer();
            return false;
        }
        return true;
    }

    /**
     * 检测当前数据是否全部请求返回并进行自动重新查询
     */
    public void checkOptionDataReturnForTradeLogin()
    {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if(null == activity)
        {
            return;
        }
        boolean isQuery = false;
        // Unlike checkOptionDataReturn, this path shows no dialog and starts no poll; it only
        // restarts a query older than 10 seconds.
        PbHQStartQueryManager.REQUEST_STATUS status = getQueryStatus();
        if (PbHQStartQueryManager.REQUEST_STATUS.QUERYING == status)
        {
            long lastRequestTime = PbHQStartQueryManager.getInstance().mRequestTime;
            long current = System.currentTimeMillis();
            long timeDiff = current - lastRequestTime;
            // 当前查询的时间大于10秒；设置为自动重新查询
            if(timeDiff > 10000)
            {
                isQuery = true;
            }
        }
        else if (PbHQStartQueryManager.REQUEST_STATUS.SUCCESS == status)
        {
            // 数据返回成功
        }
        if(isQuery)
        {
            startDataQueryAsync();
        }
    }
    
    private PbHQStartQueryManager.REQUEST_STATUS getQueryStatus()
    {
        ArrayList<PbHQStartQueryManager.DataQueryEntry> notResponse = PbHQStartQueryManager.getInstance().getOptionDataNotResponse();
        // Returns QUERYING if any outstanding entry is QUERYING; a null or empty list, or entries
        // in other states, count as SUCCESS.
        if((null!=notResponse) && (notResponse.size()>0))
        {
            for (PbHQStartQueryManager.DataQueryEntry entry : notResponse)
            {
                if (entry.status== PbHQStartQueryManager.REQUEST_STATUS.QUERYING)
                {
                    return PbHQStartQueryManager.REQUEST_STATUS.QUERYING;
                }
            }
        }
        return PbHQStartQueryManager.REQUEST_STATUS.SUCCESS;
    }
    
    /**
     * Called on the main thread once a poll finds the outstanding list null.
     */
    public interface DataResponseCallback
    {
        void onOptionDataAllReturn();
    }

    /**
     * Bound to the main looper, so dialogs are shown and dismissed on the UI thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1234)
            {
                // Trace: the first poll comes 1 s after showProgressWithTimer, and each poll with
                // a non-null list adds one. Polls at 1 s to 10 s take the count from 0 to 10, so
                // the poll at about 11 s shows the timeout.
                if(retryCount == 10)
                {
                    retryCount = 0;
                    dismissDialogs();
                    showTimeoutDialog();
                }
                else if(PbHQStartQueryManager.getInstance().getOptionDataNotResponse()!=null)
                {
                    ++retryCount;
                    Message msgNew = timerHandler.obtainMessage();
                    msgNew.what = 1234;
                    timerHandler.sendMessageDelayed(msgNew, 1000);
                }
                else
                {
                    if(alertDialog!=null && alertDialog.isShowing())
                    {
                        alertDialog.dismiss();
                    }
                    dismissDialogs();
                    if(null != callback)
                    {
                        callback.onOptionDataAllReturn();
                    }
                }
            }
        }
    };

    /**
     * Shows the loading dialog, then schedules the first poll one second later.
     */
    public void showProgressWithTimer()
    {
        showLoadingDialog();
        // 每秒检查一次，最多10次
        Message msg = timerHandler.obtainMessage();
        msg.what = 1234;
        // Resetting the counter gives each call a fresh 10-second budget, and a pending poll is
        // dropped, so only one poll chain runs.
        retryCount = 0;
        timerHandler.removeMessages(1234);
        timerHandler.sendMessageDelayed(msg, 1000);
    }

    private void showLoadingDialog()
    {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // A finishing activity cannot host a new dialog, so nothing is shown.
        if(null == activity || activity.isFinishing())
        {
            return;
        }
        // dismissDialogs drops the loadingDialog, so a new one is built for the current
        // activity.
        dismissDialogs();
        if(loadingDialog==null)
        {
            loadingDialog = new Dialog(activity, R.style.ProgressDialogStyle);
            loadingDialog.setContentView(R.layout.pb_qiquan_loading);
            // No cancel listener is set, so backing out of this dialog does not stop the poll
            // chain.
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * Only dialogs that are currently showing are dismissed. The loading dialog is always released,
     * so a cancelled one is not shown again on another activity; a hidden timeout dialog keeps its
     * reference.
     */
    private void dismissDialogs()
    {
        if(loadingDialog!=null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        if(timeoutDialog!=null && timeoutDialog.isShowing())
        {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
    }
}
