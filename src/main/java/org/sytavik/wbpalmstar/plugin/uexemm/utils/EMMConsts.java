package org.sytavik.wbpalmstar.plugin.uexemm.utils;

/**
 * 插件共用的常量
 */
public interface EMMConsts {
    /** cbHandler 的消息：补丁下载完成，回调 uexEMM.cbUpdatePatch */
    int CALLBACK_UPDATE_PATCH = 20;
    /** 下载进度所在的 SharedPreferences 文件 */
    String SP_UPDATE_INFO = "updateInfo";
    /** EMM 服务器上报策略下载完成的路径 */
    String URL_DOWNLOAD_COMPLETED = "/strategy/downloadCompleted";
}
