/*
 * Holds one plug-in instance in a process-wide singleton for code without a reference to it; the
 * getter returns null until a plug-in is constructed.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;

/**
 * 单例：持有当前的插件实例，供异步任务回调页面
 */
public class AnalyticsAgent {
    private static final AnalyticsAgent INSTANCE = new AnalyticsAgent();
    private EUExEMM mEUExEMM;

    public static AnalyticsAgent getInstance() {
        return INSTANCE;
    }

    public EUExEMM getEUExEMMInstance() {
        return mEUExEMM;
    }

    public void setEUExEMMInstance(EUExEMM euExEMM) {
        mEUExEMM = euExEMM;
    }
}
