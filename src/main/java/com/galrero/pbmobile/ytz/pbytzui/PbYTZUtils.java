/*
 * Opens condition-order and stop-loss/take-profit H5 pages and parses pushed notifications. The
 * page starters add query parameters to a given URL and resolve it through getH5Url. They then run
 * a PbUICommand for page PBPAGE_ID_H5_NATIVE with url and title extras. pareseOnlinePush reads the
 * same fields from a JSON push that PbYTZNotificationManager reads from a link.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

/**
 * 云条件单(止损止盈)页面入口: H5页面在PbWebViewWithNativeTitleActivity(页面900004)中打开
 */
public class PbYTZUtils {
    /**
     * 该登录类型支持云条件单时执行callback, 否则提示
     */
    public static void checkCondition(String loginType, Runnable callback) {
        // Unsupported login types show a toast on the top activity instead of running callback;
        // with no current activity, nothing is shown.
        if (PbYunJYManager.isLoginTypeSupported(loginType)) {
            if (callback != null) {
                callback.run();
            }
        } else {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (activity != null) {
                PbSingleToast.makeText(activity, "当前账户不支持条件单", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 止损止盈新增/修改页面
     */
    public static void startZXZYTransactionActivity(Activity activity, boolean isAdd, String market, String code,
                                                    String url, String price, String direction,
                                                    String extra, String bdzh) {
        // The url is used as a prefix unchanged, so it must already end with ? or &: page? gives
        // page?market=a&code=b and so on.
        StringBuilder sb = new StringBuilder(url);
        sb.append("market=").append(enc(market));
        sb.append("&code=").append(enc(code));
        sb.append("&price=").append(enc(price));
        sb.append("&direction=").append(enc(direction));
        sb.append("&bdzh=").append(enc(bdzh));
        sb.append("&isAdd=").append(isAdd ? "1" : "0");
        // extra is appended without encoding, so it must already be key=value text.
        if (extra != null) {
            sb.append("&").append(extra);
        }
        startWebPage(activity, sb.toString(), "止损止盈");
    }

    /**
     * 止损止盈列表页面
     */
    public static void startZSZYListPage(Activity activity, String url, String bdzh) {
        // Picks ? or & depending on whether url already has a query, unlike
        // startZXZYTransactionActivity.
        String full = url + (url.contains("?") ? "&" : "?") + "bdzh=" + enc(bdzh);
        startWebPage(activity, full, "止损止盈");
    }

    private static String enc(String value) {
        // Null becomes empty, so every parameter is present even without a value; Uri.encode
        // escapes & and = inside values.
        return Uri.encode(value == null ? "" : value);
    }

    /**
     * 条件单列表页面
     */
    public static void startConditionListPage(Activity activity, String url) {
        startWebPage(activity, url, "条件单");
    }

    private static void startWebPage(Activity activity, String url, String title) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("url", getH5Url(activity, url));
        intent.putExtra("title", title);
        PbUICommand command = new PbUICommand(PbUIPageDef.PBPAGE_ID_H5_NATIVE, activity, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * H5页面的地址: 相对地址按H5目录解析, "#"之后的页面路由原样保留
     */
    public static String getH5Url(Activity activity, String relative) {
        String path = relative;
        String route = "";
        // Splits at the first #: the part before is resolved through PbEngine.parseUrl, and the
        // route is appended back unchanged. Example: list.html#/detail?id=1 resolves list.html and
        // keeps #/detail?id=1.
        int hash = relative.indexOf('#');
        if (hash >= 0) {
            path = relative.substring(0, hash);
            route = relative.substring(hash);
        }
        return new PbEngine(0, 0, null, activity).parseUrl(path) + route;
    }

    /**
     * 在线推送的条件单通知, 没有类型时为null
     */
    public static PbNotificationBean pareseOnlinePush(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String type = jsonObject.getAsString("msgType");
        // Without msgType the payload is not treated as a notification and null is returned,
        // unlike the link parser, which always returns a bean.
        if (type == null) {
            return null;
        }
        PbNotificationBean bean = new PbNotificationBean();
        bean.msgType = type;
        bean.msgTypeInt = PbSTD.StringToInt(type);
        bean.msgStatus = jsonObject.getAsString("msgStatus");
        bean.title = jsonObject.getAsString("title");
        bean.content = jsonObject.getAsString("content");
        bean.url = jsonObject.getAsString("url");
        return bean;
    }
}
