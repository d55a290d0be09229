/*
 * Horizontal progress dialog out of 100 whose message and cancelability updateDialogUI later
 * replaces from a config.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 升级进度对话框（水平进度条，0-100）
 */
public class AppUpgradeDialog extends ProgressDialog {

    public static class UpdateDialogUIConfig {
        public boolean forceUpdate;
        public String msg;
        public String pkgType;
    }

    public AppUpgradeDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
        // 先设一条空消息，之后 updateDialogUI 的消息才显示得出来
        setMessage("");
    }

    /**
     * 显示 config.msg；非强制更新时可取消
     * @param state - 状态（2：下载失败）
     */
    public void updateDialogUI(int state, UpdateDialogUIConfig config) {
        setMessage(config.msg);
        // Cancelability is re-applied on each update, so a forced update cannot be dismissed even
        // if the dialog was cancelable before.
        setCancelable(!config.forceUpdate);
    }
}
