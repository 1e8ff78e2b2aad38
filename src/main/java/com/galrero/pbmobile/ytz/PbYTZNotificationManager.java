/*
 * Builds a PbNotificationBean from the query parameters of a notification link and packs it into
 * an Intent for the page that handles it. A missing or opaque Uri gives an empty bean, because
 * query parameters can only be read from hierarchical URIs.
 */
package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;

/**
 * 条件单通知: 从通知链接(pobopush://...?msgType=..&msgStatus=..&url=..)取出通知, 交给首页处理
 */
public class PbYTZNotificationManager {
    public static final String EXTRA_NOTIFICATION = "PB_YTZ_NOTIFICATION";
    public static final String EXTRA_URL = "url";

    public static PbNotificationBean getNofiBeanFromUrl(Uri uri) {
        PbNotificationBean bean = new PbNotificationBean();
        if (uri == null || uri.isOpaque()) {
            return bean;
        }
        bean.msgType = uri.getQueryParameter("msgType");
        // A missing msgType leaves msgTypeInt at 0; otherwise the text goes through
        // PbSTD.StringToInt.
        bean.msgTypeInt = bean.msgType == null ? 0 : PbSTD.StringToInt(bean.msgType);
        bean.msgStatus = uri.getQueryParameter("msgStatus");
        bean.title = uri.getQueryParameter("title");
        bean.content = uri.getQueryParameter("content");
        bean.url = uri.getQueryParameter("url");
        return bean;
    }

    /**
     * 带通知的启动Intent; 有H5地址时一并带上
     */
    public static Intent getIntent(Context context, PbNotificationBean bean) {
        // No target component is set here; the caller decides who receives it. A null bean gives
        // an Intent without extras.
        Intent intent = new Intent();
        if (bean != null) {
            intent.putExtra(EXTRA_NOTIFICATION, bean);
            if (bean.url != null && !bean.url.isEmpty()) {
                intent.putExtra(EXTRA_URL, bean.url);
            }
        }
        return intent;
    }
}
