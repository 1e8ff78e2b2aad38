/*
 * Sends a set of startup data requests through the HQ service module and tracks each one by the
 * request code the service returns, so that replies arriving later can be matched and the top UI
 * page told when the data it waits for is in. startQuery clears the tracked list and then sends
 * base-data, general-data and config-file requests, choosing them from which HQ codes the global
 * configuration supports. A base-data reply triggers a follow-up quotation request.
 * onDataAllReturn and processHQStartupQueryTimeout mark matching entries done, under this object's
 * lock. A failed or timed-out config-file request schedules a delayed retry on a Timer, and a
 * successful config reply is saved to preferences. setModule needs to run before startQuery,
 * because queryConfigFile reads the context reference it sets.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uicontroll.PbDataCommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbHQStartQueryManager {
    private static final String TAG = "com.galrero.uimanager.data.PbHQStartQueryManager";

    /**
     * One instance is created when the class loads, so every caller shares the same request list,
     * retry budget and update flag.
     */
    private static final PbHQStartQueryManager INSTANCE = new PbHQStartQueryManager();

    public static final synchronized PbHQStartQueryManager getInstance() {
        return INSTANCE;
    }

    /**
     * The preference file and key hold the JSON of the last successful config-file reply;
     * queryConfigFile reads its FileSize, FileDate and FileTime back to fill the next request.
     */
    public static final String APP_PREFERENCE = "com.galrero.preference.application";
    public static final String PREF_KEY_HQ_ZLHY = "hq_zlhy_preference";
    public static final String MSG_OBJ_ALL_RETURN = "MSG_OBJ_ALL_RETURN";
    /**
     * The message code posted to the top page's handler, with MSG_OBJ_ALL_RETURN as its obj, when
     * no base-data or quotation request is still pending.
     */
    public static final int MSG_KEY = 996;
    /**
     * Set in milliseconds since the epoch, and only when startQuery sends all of its requests
     * without a negative id.
     */
    public long mRequestTime;

    /**
     * Entries start as QUERYING. Any matching reply sets SUCCESS, and so does a config timeout or
     * a failed config reply, so SUCCESS means the request is no longer awaited.
     */
    public enum REQUEST_STATUS {
        QUERYING,
        SUCCESS,
    }

    /**
     * These numbers are also stored as each entry's requestOrder. They are what replies are
     * matched on, together with the request code.
     */
    public interface HQ_QUERY_FUNCTION_NO {
        int BASEDATA = 0x05;
        int CONFIGFILE = 0xB60000; // 配置文件
        int QUOTATION = 0x0A; // 期权和标的的快照
        int GENERALDATA = 999; // 999通用数据数据
    }

    PbModuleObject moduleObject;
    private WeakReference<Context> contextRef;
    private int moduleId;
    // Written by the requesting thread while the data loop reads it, so it is a concurrent list, and a
    // reply is taken only once startQuery has recorded every request it sent (synchronized).
    private List<DataQueryEntry> queryEntries = new CopyOnWriteArrayList<>();

    /**
     * requestOrder holds the function number of the request, and requestCode holds the id the
     * service returned, which is compared with PbDataCommand.mReqNo.
     */
    public class DataQueryEntry {
        public int requestOrder;
        public int requestCode;
        public REQUEST_STATUS status;

        @Override
        public String toString() {
            return "DataQueryEntry{" +
                    "requestOrder=" + requestOrder +
                    ", requestCode=" + requestCode +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * The context is held weakly. If it has been collected, queryConfigFile returns -1 and
     * startQuery returns false. moduleID is passed as both ids of config-file requests.
     */
    public void setModule(Context context, PbModuleObject moduleObject, int moduleID) {
        this.contextRef = new WeakReference<>(context);
        this.moduleObject = moduleObject;
        this.moduleId = moduleID;
    }

    /**
     * Returns false at the first request that yields a negative id, leaving the requests already
     * sent recorded and in flight. Base and general data are requested only if HQ code "6" is
     * supported or the QHQQHQ market list is non-empty; the config file only if "8" or "0" is
     * supported.
     */
    public synchronized boolean startQuery() {
        // Clearing first means checkAllReturn and reply matching consider only the requests of
        // this run.
        clearQueryEntries();
        // 发送基础数据&通用数据请求
        ArrayList<String> qhqqMarkets = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (PbGlobalData.getInstance().isHQSupport("6") || (qhqqMarkets != null && qhqqMarkets.size() > 0)) {
            // Base data goes first because queryBaseData is where the HQ module is looked up when
            // mModuleObj is missing, and queryGeneralData uses mModuleObj without that lookup.
            if (queryBaseData() < 0) {
                return false;
            }
            if (queryGeneralData() < 0) {
                return false;
            }
        }

        // 获取ZLHY配置
        if (PbGlobalData.getInstance().isHQSupport("8") || PbGlobalData.getInstance().isHQSupport("0")) {
            if (queryConfigFile() < 0) {
                return false;
            }
        }
        mRequestTime = System.currentTimeMillis();
        return true;
    }

    /**
     * An entry is added even for a negative id. Such an entry stays QUERYING unless a reply with
     * that same code arrives, which keeps checkAllReturn false.
     */
    private void addQueryEntry(int requestOrder, int requestRet) {
        if (queryEntries==null) {
            queryEntries = new ArrayList<>();
        }
        DataQueryEntry queryItem = new DataQueryEntry();
        queryItem.requestOrder = requestOrder;
        queryItem.requestCode = requestRet;
        queryItem.status = REQUEST_STATUS.QUERYING;
        queryEntries.add(queryItem);
        PbLog.d("zlhy", " sent data request. order:" + requestOrder + " request code:" + requestRet);
    }

    /**
     * Builds one item per market, QQHQ markets first and then QHQQHQ markets, each item holding
     * the market under key "3"; two markets give a two-item array under key "2".
     */
    private int queryBaseData(){
        PbJSONObject hqReqMainObject = new PbJSONObject();
        PbJSONArray hqObjArray = new PbJSONArray();
        ArrayList<String> arrQQHQMarket = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
        if (arrQQHQMarket != null) {
            for (String hqMarketID : arrQQHQMarket) {
                PbJSONObject hqReqEntryObj = new PbJSONObject();
                hqReqEntryObj.put("3", hqMarketID, false);
                hqObjArray.add(hqReqEntryObj.getString());
            }
        }
        ArrayList<String> arrQHQHQMarket = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (arrQHQHQMarket != null) {
            for (String hqMarketID : arrQHQHQMarket) {
                PbJSONObject hqReqEntryObj = new PbJSONObject();
                hqReqEntryObj.put("3", hqMarketID, false);
                hqObjArray.add(hqReqEntryObj.getString());
            }
        }

        // With no markets configured (a null list counts as none), nothing is sent and no entry
        // is recorded. A return of 0 counts as success in startQuery.
        if ((arrQQHQMarket == null || arrQQHQMarket.size() == 0) && (arrQHQHQMarket == null || arrQHQHQMarket.size() == 0)) {
            return 0;
        }
        hqReqMainObject.put("2", hqObjArray.getString(), true);
        String hqReqMainString = hqReqMainObject.toJSONString();

        // Lazily creates the module holder and asks the platform controller to fill mModuleObj
        // with the "PbModuleHQ" module. The cast below requires that object to be a PbHQService.
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj==null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }

        int functionNo = HQ_QUERY_FUNCTION_NO.BASEDATA;
        int reqID = ((PbHQService) moduleObject.mModuleObj).HQQueryBaseData(0, 0, functionNo, hqReqMainString);
        if (reqID < 0) {
            PbLog.e(TAG, "HQQueryBaseData Errorcode=" + reqID);
        }
        // The entry is recorded under BASEDATA even after the error log for a negative id.
        addQueryEntry(functionNo, reqID);
        PbLog.d(TAG, "请求5==> BASEDATA");
        return reqID;
    }

    /**
     * Sends one request with "999" under key "2" and records it under GENERALDATA. It depends on
     * mModuleObj having been set by setModule or by queryBaseData.
     */
    private int queryGeneralData() {
        PbJSONObject hqReqMainObject = new PbJSONObject();
        // 2 标志
        hqReqMainObject.put("2", "999", false);
        String requestJson = hqReqMainObject.toJSONString();
        int functionNo = HQ_QUERY_FUNCTION_NO.GENERALDATA;
        int reqID = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(0, 0, functionNo, requestJson);
        if (reqID < 0) {
            PbLog.e(TAG, "HQQueryGeneralData Errorcode=" + reqID);
        }
        PbLog.d(TAG, "请求999==> GENERALDATA");
        addQueryEntry(functionNo, reqID);
        return reqID;
    }

    /**
     * 获取配置文件
     */
    private int queryConfigFile() {
        // Returns -1 without recording an entry, so startQuery fails, and a timer retry simply
        // ends here.
        Context context = contextRef.get();
        if (context==null) {
            return -1;
        }

        int reqID = 0;
        String requestJson = null;

        String params = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, "");
        JSONObject infoObj = null;
        // The cast is inside the try, so both a parse failure and a reply that is not a JSON
        // object leave infoObj null.
        try {
            infoObj = (JSONObject) JSONValue.parse(params);
        } catch (Exception e) {
        }

        String serverReqZLHYCount = null;
        String serverReqZLHYDate = null;
        String serverReqZLHYTime = null;
        if (infoObj != null) {
            serverReqZLHYCount = (String) infoObj.get("FileSize");
            serverReqZLHYDate = (String) infoObj.get("FileDate");
            serverReqZLHYTime = (String) infoObj.get("FileTime");
        }

        // If any of the three saved fields is missing or empty, all three request fields are sent
        // as "0"; otherwise the values from the last saved reply are sent under keys "2", "3" and
        // "4".
        if (serverReqZLHYCount == null || serverReqZLHYCount.isEmpty() ||
                serverReqZLHYDate == null || serverReqZLHYDate.isEmpty() ||
                serverReqZLHYTime == null || serverReqZLHYTime.isEmpty()) {
            requestJson = "{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}";
        } else {
            PbJSONObject hqReqReg = new PbJSONObject();
            hqReqReg.put("2", serverReqZLHYCount, true);//ZLHY count
            hqReqReg.put("3", serverReqZLHYDate, true);//ZLHY date
            hqReqReg.put("4", serverReqZLHYTime, true);//ZLHY time
            requestJson = hqReqReg.toJSONString();
        }

        // Code "0" takes precedence over "8", and each sends a different block path. If neither is
        // supported, nothing is sent, no entry is added and 0 is returned.
        if (PbGlobalData.getInstance().isHQSupport("0")) {
            reqID = requestConfigFile(context, requestJson, "..\\block\\*.ini");
            addQueryEntry(HQ_QUERY_FUNCTION_NO.CONFIGFILE, reqID);
        } else if (PbGlobalData.getInstance().isHQSupport("8")) {
            reqID = requestConfigFile(context, requestJson, "..\\block\\1000.ini");
            addQueryEntry(HQ_QUERY_FUNCTION_NO.CONFIGFILE, reqID);
        }
        PbLog.d(TAG, "请求 11927552==> CONFIGFILE");
        return reqID;
    }

    /**
     * 期权和标的的快照
     */
    private int queryQuotation() {
        //QQHQ
        ArrayList<String> arrQQHQMarket = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
        // Builds one list in this order: QQHQ markets, then QQ underlyings as market plus
        // contract, then QHQQHQ markets, then QHQQ underlyings. For example, one market and two
        // underlyings give three items. Unlike base data, the request is sent even when the list
        // is empty.
        PbJSONArray hqObjArray = new PbJSONArray();
        if (arrQQHQMarket != null) {
            for (String hqMarketID : arrQQHQMarket) {
                PbJSONObject hqReqEntryObj = new PbJSONObject();
                hqReqEntryObj.put("3", hqMarketID, false);
                hqObjArray.add(hqReqEntryObj.getString());
            }
        }
        //标的Vector
        ArrayList<PbStockRecord> stockVector = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiList();
        if (stockVector != null) {
            int size = stockVector.size();
            for (int i = 0; i < size; i++) {
                PbStockRecord stockRecord = stockVector.get(i);
                PbJSONObject hqReqEntryObj = new PbJSONObject();
                hqReqEntryObj.put("3", PbSTD.IntToString(stockRecord.MarketID), false);
                hqReqEntryObj.put("4", stockRecord.ContractID, false);
                hqObjArray.add(hqReqEntryObj.getString());
            }
        }

        //QHQHQ
        ArrayList<String> arrQHQHQMarket = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (arrQHQHQMarket != null) {
            for (String hqMarketID : arrQHQHQMarket) {
                PbJSONObject hqReqEntryObj = new PbJSONObject();
                hqReqEntryObj.put("3", hqMarketID, false);
                hqObjArray.add(hqReqEntryObj.getString());
            }
        }

        //期货标的Vector
        ArrayList<PbStockRecord> QHbiaoDiVector = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiList();
        if (QHbiaoDiVector != null) {
            int size = QHbiaoDiVector.size();
            for (int i = 0; i < size; i++) {
                PbStockRecord stockRecord = QHbiaoDiVector.get(i);
                PbJSONObject hqReqEntryObj = new PbJSONObject();
                hqReqEntryObj.put("3", PbSTD.IntToString(stockRecord.MarketID), false);
                hqReqEntryObj.put("4", stockRecord.ContractID, false);
                hqObjArray.add(hqReqEntryObj.getString());
            }
        }

        // 组装获取标的快照的请求
        PbJSONObject hqReqMainObject = new PbJSONObject();
        hqReqMainObject.put("2", hqObjArray.getString(), true);
        String hqReqMainString = hqReqMainObject.toJSONString();
        int functionNo = HQ_QUERY_FUNCTION_NO.QUOTATION;
        // The function number is not passed to the service. The entry is still recorded as
        // QUOTATION so that onDataAllReturn can match its reply by code.
        int reqID = ((PbHQService) moduleObject.mModuleObj).HQQueryQuotation(0, 0, hqReqMainString);
        if (reqID < 0) {
            PbLog.e(TAG, "HQQueryQuotation Errorcode=" + reqID);
        }
        PbLog.d(TAG, "请求10==> queryOptionAndBiaoDiHQData");
        addQueryEntry(functionNo, reqID);
        return reqID;
    }

    private int requestConfigFile(Context context, String requestJson, String filePath) {
        // Files are saved into the app's private files directory; the trailing separator makes it
        // usable as a directory prefix.
        String fileSavePath = context.getFilesDir().getPath() + File.separator;
        int reqID = ((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(moduleId, moduleId, filePath, fileSavePath, requestJson);
        PbLog.d("zlhy", " trade future. zlhy request sent:" + requestJson + " block:" + filePath);
        return reqID;
    }

    /**
     * Once every entry is done, timeouts are ignored. Only config-file timeouts are handled: the
     * matching entry is marked SUCCESS so it stops holding back checkAllReturn, and a retry is
     * scheduled. Timeouts of other requests leave their entries QUERYING.
     */
    public synchronized void processHQStartupQueryTimeout(PbDataCommand cmd) {
        if (checkAllReturn()) {
            return;
        }
        int reqCode = cmd.mReqNo;
        int funcID = cmd.mFunctionNo;
        if (funcID == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
            for (DataQueryEntry item : queryEntries) {
                if (item.requestCode == reqCode) {
                    if (item.requestOrder == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
                        item.status = REQUEST_STATUS.SUCCESS;
                        scheduleRetryConfig();
                        PbLog.d("zlhy", " !!! zlhy is updated from server failed !!!!. timeout");
                    }
                }
            }
        }
    }

    /**
     * Replies are matched on the entry's function number and cmd.mReqNo; cmd.mFunctionNo only
     * appears in the logs. Once checkAllReturn is true, further replies are ignored.
     */
    public synchronized void onDataAllReturn(PbDataCommand cmd) {
        if (checkAllReturn()) {
            return;
        }

        int reqCode = cmd.mReqNo;
        int funcID = cmd.mFunctionNo;
        JSONObject jsonObject = cmd.mJsonData;

        boolean baseDateReturned = false;
        for (DataQueryEntry item : queryEntries) {
            if (item.requestCode == reqCode && item.requestOrder == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                item.status = REQUEST_STATUS.SUCCESS;
                baseDateReturned = true;
                PbLog.d("zlhy", "==> 基础数据 request returned. order:" + item.requestOrder + " code:" + reqCode + "  function no:" + funcID);
            } else if (item.requestCode == reqCode && item.requestOrder == HQ_QUERY_FUNCTION_NO.QUOTATION) {
                item.status = REQUEST_STATUS.SUCCESS;
                PbHQDataManager.getInstance().getHQData_QQ().sort();
                PbHQDataManager.getInstance().getHQData_QHQQ().sort();
                PbLog.d("zlhy", "==> 快照 request returned. order:" + item.requestOrder + " code:" + reqCode + "  function no:" + funcID);
            } else if (item.requestCode == reqCode && item.requestOrder == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
                item.status = REQUEST_STATUS.SUCCESS;
                PbLog.d("zlhy", "==> 期货配置 request returned. order:" + item.requestOrder + " code:" + reqCode + "  function no:" + funcID);
                // A failed config reply is still marked SUCCESS but schedules a retry. A good
                // reply is saved whole under PREF_KEY_HQ_ZLHY, which is where the next request
                // reads FileSize, FileDate and FileTime, and then global ZLHY data is
                // reinitialized and the flag set.
                if (cmd.mErrorcode < 0) {
                    scheduleRetryConfig();
                    PbLog.d("zlhy", " !!! zlhy is updated from server failed !!!!");
                } else {
                    PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, jsonObject.toString());
                    PbGlobalData.getInstance().initZLHY();
                    zlhyUpdated = true;
                    PbLog.d("zlhy", " zlhy is updated from server success");
                }
            } else if (item.requestCode == reqCode && item.requestOrder == HQ_QUERY_FUNCTION_NO.GENERALDATA) {
                item.status = REQUEST_STATUS.SUCCESS;
                PbLog.d("zlhy", "==> 通用数据 request returned. order:" + item.requestOrder + " code:" + reqCode + "  function no:" + funcID);
            }
        }

        // The quotation request is sent once per matching base-data reply. Its new QUERYING entry
        // keeps the check below non-null until the quotation reply arrives, and its return value
        // is not checked.
        if (baseDateReturned) {
            queryQuotation();
        }

        // Null means no base-data or quotation entry is pending, because general-data and config
        // entries are not counted. Example: base reply, then pending quotation, so no message;
        // quotation reply, so a message is posted; a later config reply posts again unless every
        // entry is done by then.
        ArrayList<DataQueryEntry> optionState = getOptionDataNotResponse();
        if (optionState == null) {
            // The message goes only to the handler of the page on top at this moment. With no
            // listener or handler it is dropped and not kept for later.
            int topPageID = PbUIManager.getInstance().getTopPageId();
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(topPageID);
            if (uiListener!=null) {
                Handler handler = uiListener.getHandler();
                if (handler!=null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_KEY;
                    msg.obj = MSG_OBJ_ALL_RETURN;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Set only by a successful config reply and cleared only by resetZLHYState. It is read without
     * the manager's lock.
     */
    boolean zlhyUpdated = false;

    /**
     * The retry budget covers the manager's whole lifetime and is not reset by startQuery. The
     * first retry waits 3000 ms and the second 10000 ms; after two retries, failures schedule
     * none.
     */
    int maxRetryCount = 2;
    long retryDelayMs = 3000;
    private void scheduleRetryConfig() {
        if (maxRetryCount>0) {
            // The task calls queryConfigFile on the Timer's own thread, under this manager's lock
            // like the replies, and then ends the Timer. It adds a new QUERYING CONFIGFILE entry,
            // so checkAllReturn is false again until that reply arrives.
            final Timer retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside run ends the Timer's thread after this one run.
                    retryTimer.cancel();
                    synchronized (PbHQStartQueryManager.this) {
                        queryConfigFile();
                    }
                }
            }, retryDelayMs);
            PbLog.d("zlhy", " try download zlhy again from server in delay:" + retryDelayMs);
            retryDelayMs = retryDelayMs+7000;
            maxRetryCount--;
        }
    }

    public boolean isZLHYUpdated() {
        return zlhyUpdated;
    }

    public void resetZLHYState() {
        zlhyUpdated = false;
    }

    /**
     * An empty list counts as not done. Before startQuery, or when nothing was sent, this returns
     * false and replies are still processed.
     */
    public boolean checkAllReturn() {
        if (queryEntries==null || queryEntries.size()==0) {
            return false;
        }

        for (DataQueryEntry entry : queryEntries) {
            if (entry.status != REQUEST_STATUS.SUCCESS) {
                return false;
            }
        }
        return true;
    }

    private void clearQueryEntries() {
        if (queryEntries!=null) {
            queryEntries.clear();
        }
    }

    /**
     * Returns null, not an empty list, when no BASEDATA or QUOTATION entry is pending.
     * onDataAllReturn relies on that null to post its message.
     */
    public ArrayList<DataQueryEntry> getOptionDataNotResponse() {
        if (queryEntries==null) {
            return null;
        }
        ArrayList<DataQueryEntry> ret = null;
        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestOrder == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                if (entry.status != REQUEST_STATUS.SUCCESS) {
                    if (ret==null) {
                        ret = new ArrayList<PbHQStartQueryManager.DataQueryEntry>();
                    }
                    ret.add(entry);
                    PbLog.d("==>期权基础数据没有返回");
                }
            }
            if (entry.requestOrder == HQ_QUERY_FUNCTION_NO.QUOTATION) {
                if (entry.status != REQUEST_STATUS.SUCCESS) {
                    if (ret==null) {
                        ret = new ArrayList<PbHQStartQueryManager.DataQueryEntry>();
                    }
                    ret.add(entry);
                    PbLog.d("==>期权快照没有返回");
                }
            }
        }

        return ret;
    }

}
