/*
 * Uploads a record of the user's privacy-policy agreement to a server. sendHttpRequest copies the
 * step data held in PbGlobalData into a JSON object, adds device and version fields, and posts it
 * as UTF-8 JSON through PbAsyncHttpClient. The callback runs only when the reply's code field
 * reads "0", and a failed request shows a toast on whichever activity is current at that moment.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.PbGlobalData;

import java.nio.charset.UnsupportedCharsetException;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

/**
 * Summary: 隐私政策留痕上传工具
 */
public class PbPrivacyPoliciesUtils {
    /**
     * @param url 请求地址
     */
    public static void sendHttpRequest(String url , Runnable successCallback){

        // A new client is made for each call, and 10000 is passed as its timeout.
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        client.setTimeout(10000);

        JSONObject jsonObject = new JSONObject();
        // The step entries go in first, so any of them with the same name as a field put below,
        // such as uuid, is overwritten.
        jsonObject.putAll(PbGlobalData.getInstance().getPrivacyPoliciesSteps());

        String[] allowedTypes = new String[] { "application/json;charset=UTF-8" };
        // The current activity supplies both the hardware id and the context for the post.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        //设备唯一特征码
        jsonObject.put("uuid",PbActivityUtils.getHardInfo(activity));
        //手机品牌
        jsonObject.put("phoneBrand",Build.BRAND);
        //手机型号
        jsonObject.put("phoneModel",Build.MODEL);
        //软件版本号
        jsonObject.put("clientVer", PbGlobalData.getInstance().getAppVersion());
        //内部版本号
        jsonObject.put("internalVer", "5.3.19.0");
        //隐私政策版本号
        jsonObject.put("agreementTextVer", PbGlobalData.getInstance().getPrivacyPoliciesVersion());
        PbLog.d("隐私政策留痕字段:",jsonObject.toJSONString());
        try {
            // If the charset is rejected, the catch below only prints the error, so nothing is
            // sent and successCallback never runs.
            StringEntity entity = new StringEntity(jsonObject.toJSONString() , "utf-8");
            entity.setContentType("application/json");
            entity.setContentEncoding("UTF-8");

            client.post(activity, url, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {

                @Override
                protected void handleMessage(Message msg) {
                    try {
                        // Exceptions thrown while the base handler dispatches the message are
                        // printed instead of passed on.
                        super.handleMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    super.onSuccess(statusCode, binaryData);
                    // Decodes the bytes with the platform default charset rather than naming
                    // UTF-8.
                    String result = new String(binaryData);
                    JSONObject jObject = (JSONObject) JSONValue.parse(result);
                    PbLog.d("==>隐私条款留痕返回" + result);
                    // When parsing gives null, the method returns without calling back.
                    if (jObject == null) {
                        return;
                    }

                    String code = jObject.getAsString("code");            //返回码
                    // Any other code, or a missing one, is only logged above; it gets no callback
                    // and no failure toast.
                    if ("0".equals(code)){
                        if (successCallback != null)successCallback.run();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    PbLog.d("隐私条款留痕失败onFailure");
                    // The activity is looked up again instead of reusing the one from the start of
                    // the request, so the toast goes to whichever activity is on top when the
                    // failure arrives.
                    Activity activity = PbActivityStack.getInstance().currentActivity();
                    Toast.makeText(activity,"隐私政策留痕失败!",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }
}
