/*
 * Sends one form POST telling the EMM server that a strategy's patch finished downloading. The URL
 * is the server base from EMMUtils.getEMMServerUrl plus URL_DOWNLOAD_COMPLETED. The request
 * carries a verify-code header built from the widget data and the current time, and an
 * appId/strategyId form body. The response body is consumed and only its status is logged.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConsts;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMHttpClient implements EMMConsts {

    /**
     * 向 EMM 服务器（config.xml 的 EMMServerUrl）上报策略的补丁已下载完成；失败只记日志
     */
    public static void updateStrategyReportDownLoadCompleted(Context context,
            WWidgetData widgetData, String strategyId) {
        String url = EMMUtils.getEMMServerUrl(context) + URL_DOWNLOAD_COMPLETED;
        try {
            HttpClient client = AnalyticsHttpClient.getAnalyticsHttpClientEx(context);
            HttpPost post = new HttpPost(url);
            // The code is the hex MD5 of "appId:appkey:time" followed by ";time"; e.g. app, key
            // and time 1700 give md5("app:key:1700") + ";1700", as EMMUtilsTest checks.
            post.setHeader("x-app-verify-code", EMMUtils.getAppVerifyCode(widgetData,
                    String.valueOf(System.currentTimeMillis())));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appId", widgetData.m_appId));
            params.add(new BasicNameValuePair("strategyId", strategyId));
            // Form-encoded in UTF-8, so the body reads like appId=app1&strategyId=s1.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            // Consuming the entity releases the connection; the status is only logged, so non-2xx
            // answers are treated like success.
            EntityUtils.consume(response.getEntity());
            LogUtils.o("downloadCompleted report: " + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            // Network, protocol and encoding failures end here, so the caller never sees an
            // exception from the report.
            LogUtils.oe("updateStrategyReportDownLoadCompleted", e);
        }
    }
}
