/*
 * Base activity that connects each page to the app's data messaging. It records itself in
 * PbActivityStack and splits creation into the onPreCreated and onSuccessfulCreate hooks. While
 * resumed, it registers its page id as top and its handler as receiver with PbUIManager. The
 * static regHandler and unregHandler are shared with PbBaseFragment, and the class also offers
 * title bar, dialog and theme helpers.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 页面基类：页面号与消息 Handler 在页面可见时注册到 PbUIManager，不可见时注销
 */
public class PbBaseActivity extends FragmentActivity {
    /** 页面号，0 表示不接收数据消息 */
    public int mPagerId = 0;
    /** 本页面接收数据消息的 Handler */
    public Handler mBaseHandler;

    /**
     * Holds the order-report popup so that a new report can replace the old one and onDestroy can
     * dismiss it before the window goes away.
     */
    protected PbAlertDialog mPopWindowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the hooks run, so currentActivity already returns this page during
        // onPreCreated.
        PbActivityStack.getInstance().addActivity(this);
        onPreCreated();
        // onPreCreated 已结束页面时不再继续
        if (!isFinishing()) {
            onSuccessfulCreate(savedInstanceState);
        }
    }

    /**
     * 创建时最先调用的钩子（布局、控件、页面号、Handler）
     */
    public void onPreCreated() {
    }

    /**
     * onPreCreated 之后、页面未被结束时调用的钩子
     */
    public void onSuccessfulCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up the mPagerId and mBaseHandler set in the create hooks; with page id 0, nothing
        // is registered.
        registerPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the handler is detached; the top page id is left for the next resumed page to
        // overwrite.
        unregisterPage();
    }

    @Override
    protected void onDestroy() {
        if (mPopWindowDialog != null && mPopWindowDialog.isShowing()) {
            mPopWindowDialog.dismiss();
        }
        PbActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void registerPage() {
        if (mPagerId == 0) {
            return;
        }
        PbUIManager.getInstance().registerTop(mPagerId);
        regHandler(mPagerId, getClass(), mBaseHandler);
    }

    private void unregisterPage() {
        unregHandler(mPagerId, mBaseHandler);
    }

    /** 把 handler 注册为页面 pageId 的消息接收者；页面未注册时以 pageClass 注册 */
    static void regHandler(int pageId, Class<?> pageClass, Handler handler) {
        if (handler == null) {
            return;
        }
        PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
        // A page id that has no listener yet gets a new listener bound to pageClass before the
        // handler is attached.
        if (listener == null) {
            listener = new PbUIListener();
            PbUIManager.getInstance().regUIListener(pageId, pageClass, listener);
        }
        listener.regHandler(handler);
    }

    static void unregHandler(int pageId, Handler handler) {
        if (pageId == 0) {
            return;
        }
        PbUIListener listener = PbUIManager.getInstance().getUIListener(pageId);
        // The identity check stops this page's pause from detaching a handler that another page
        // has since attached under the same id.
        if (listener != null && handler != null && listener.getHandler() == handler) {
            listener.unRegHandler();
        }
    }

    /**
     * 公共标题栏（pb_public_head）：显示返回键（按返回键处理）和标题，返回标题控件
     */
    protected TextView initPublicHead(CharSequence title) {
        // The current content view must contain the pb_public_head views; otherwise findViewById
        // returns null and this line throws.
        View back = findViewById(R.id.img_public_head_left_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> onBackPressed());
        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(title);
        return titleView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdAutoCast(int id) {
        return (T) findViewById(id);
    }

    /**
     * 主题颜色，如 "c_1_1"
     */
    public int getColor(String colorId) {
        return PbThemeManager.getInstance().getColorById(colorId);
    }

    public void setStatusBarColor(int color) {
        new PbSystemBarEngine(this).setStatusBarByColorValue(color);
    }

    /**
     * 提示框：一条消息和"确定"
     */
    protected void showMessage(String message) {
        new PbAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", v -> { })
                .show();
    }

    /**
     * 委托状态推送（56005）提示：合约、买卖方向、数量、状态
     */
    public void processPopWindow(JSONObject jData, int reservId) {
        // Nothing is shown for missing data, for a page that is closing, or when
        // buildPopWindowText yields no text.
        if (jData == null || isFinishing()) {
            return;
        }
        String msg = buildPopWindowText(jData);
        if (msg == null || msg.isEmpty()) {
            return;
        }
        // Dismisses any earlier report so that only the latest one is on screen.
        if (mPopWindowDialog != null && mPopWindowDialog.isShowing()) {
            mPopWindowDialog.dismiss();
        }
        mPopWindowDialog = new PbAlertDialog(this).builder().setTitle("委托回报").setMsg(msg)
                .setCancelable(true).setCanceledOnTouchOutside(false);
        mPopWindowDialog.show();
    }

    /**
     * 推送字段：63 合约代码，64 合约名称，112 买卖方向（0 买 1 卖），113 开平（0 开 1 平），
     * 130 委托数量，157 委托状态名称（无则 156 状态码）
     */
    protected String buildPopWindowText(JSONObject jData) {
        // Fields are read from the first object of a "data" array when there is one, and otherwise
        // from the top-level object.
        Object data = jData.get("data");
        JSONObject item = jData;
        if (data instanceof JSONArray && !((JSONArray) data).isEmpty()
                && ((JSONArray) data).get(0) instanceof JSONObject) {
            item = (JSONObject) ((JSONArray) data).get(0);
        }
        String name = item.getAsString("64");
        if (name == null || name.isEmpty()) {
            name = item.getAsString("63");
        }
        if (name == null || name.isEmpty()) {
            // Without a contract name or code, the method returns null and no popup appears.
            return null;
        }
        String direction = item.getAsString("112");
        // Example: 112 "0" with 113 "1" gives 买平, and 112 "1" with 113 missing gives 卖出. Any other
        // value of 112 drops the direction line.
        String directionText = "0".equals(direction) ? "买" : ("1".equals(direction) ? "卖" : "");
        String kp = item.getAsString("113");
        if (!directionText.isEmpty()) {
            directionText += "0".equals(kp) ? "开" : ("1".equals(kp) ? "平" : (directionText.equals("买") ? "入" : "出"));
        }
        String volume = item.getAsString("130");
        String status = item.getAsString("157");
        if (status == null || status.isEmpty()) {
            status = item.getAsString("156");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("合约：").append(name);
        if (!directionText.isEmpty()) {
            sb.append("\n方向：").append(directionText);
        }
        if (volume != null && !volume.isEmpty()) {
            sb.append("\n数量：").append(volume);
        }
        if (status != null && !status.isEmpty()) {
            sb.append("\n状态：").append(status);
        }
        return sb.toString();
    }

    // 交易连接状态钩子，由 PbTradeReconnectManager 在交易模块状态变化时调用
    public void onJYConnected() {
    }

    /**
     * Empty by default; subclasses override only the states they react to.
     */
    public void onJyReconnectWait() {
    }

    public void onJYDisConnected(boolean isJustDisConnected) {
    }

    public void onJYConnecting() {
    }
}
