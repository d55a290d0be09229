/*
 * Returns a new Apache DefaultHttpClient on each call, which EMMHttpClient uses for its single
 * report request.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class AnalyticsHttpClient {
    /**
     * 访问 EMM 服务器与 https 地址用的 HttpClient（https 以系统信任的证书校验）
     */
    public static HttpClient getAnalyticsHttpClientEx(Context context) {
        return new DefaultHttpClient();
    }
}
