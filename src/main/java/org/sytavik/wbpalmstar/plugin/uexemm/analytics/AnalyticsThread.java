package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

/**
 * 统计上报线程；补丁下载完成时被 notify
 */
public class AnalyticsThread extends Thread {
}
