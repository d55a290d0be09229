/*
 * Starts a patch download for the page and reports back on the main thread. updatePatch builds the
 * update policy from its string arguments and wires a progress dialog to a
 * WidgetPatchDownloadTask. It then either resumes from the progress saved in the updateInfo
 * preferences or starts a new download. The constructor registers the instance with the
 * AnalyticsAgent singleton. CallbackHandler turns CALLBACK_UPDATE_PATCH messages into a
 * cbUpdatePatch script run in this plug-in's page.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.AppUpgradeDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.downloadnewapp.WidgetPatchDownloadTask;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.EMMWidgetStatus;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConsts;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * uexEMM 插件：引擎加载的类，页面的 uexEMM.xxx() 调用它的公共方法
 */
public class EUExEMM extends EUExBase implements EMMConsts {

    /**
     * Created with each plug-in instance; as an inner class its callbacks reach this plug-in's
     * page, and send2Callback may be called from any thread.
     */
    public CallbackHandler cbHandler = new CallbackHandler();

    public EUExEMM(Context context, WebView view, WWidgetData widgetData) {
        super(context, view, widgetData);
        // Each new plug-in replaces the one held before, so the agent's getter returns the most
        // recently constructed instance.
        AnalyticsAgent.getInstance().setEUExEMMInstance(this);
    }

    /**
     * 下载补丁
     * @param params - url, strategyId, forceUpdate, needConfirm
     */
    public void updatePatch(String[] params) {
        // params needs at least four entries; fewer throws ArrayIndexOutOfBoundsException.
        String url = params[0];
        EMMWidgetStatus status = new EMMWidgetStatus();
        status.strategyId = params[1];
        status.forceUpdate = params[2];
        status.needConfirm = params[3];
        AppUpgradeDialog dialog = new AppUpgradeDialog(mContext);
        // Boolean.valueOf is true only for the text "true", ignoring case, so forceUpdate "true"
        // makes the dialog non-cancelable and "false", null or other text leaves it cancelable.
        dialog.setCancelable(!Boolean.valueOf(status.forceUpdate));
        final WidgetPatchDownloadTask task = new WidgetPatchDownloadTask(mContext, status,
                null, dialog, mWidgetData);
        // Cancelling the dialog (possible only while it is cancelable) cancels the task with
        // interruption.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                task.cancel(true);
            }
        });
        // Without needConfirm the dialog stays hidden, though the task still gets it.
        if (Boolean.valueOf(status.needConfirm)) {
            dialog.show();
        }
        // 同一地址上次未下完：从已下载处续传
        SharedPreferences sp = mContext.getSharedPreferences(SP_UPDATE_INFO, Context.MODE_PRIVATE);
        // A stored url equal to this one resumes with the saved counts, e.g. 30000 of 100000 bytes
        // done; a different or missing url starts a new download.
        if (url.equals(sp.getString("url", null))) {
            task.execute(url, sp.getInt("downloaded", 0), sp.getInt("totalSize", 0));
        } else {
            task.execute(url);
        }
    }

    /**
     * 在主线程回调页面
     */
    public class CallbackHandler extends Handler {

        /**
         * Bound to the main looper so handleMessage, and thus the WebView call, runs on the UI
         * thread whichever thread sends.
         */
        CallbackHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * data is pasted into the script unchanged, so it must be a valid JavaScript expression
         * such as a JSON object.
         */
        public void send2Callback(String data, int what) {
            obtainMessage(what, data).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            if (msg.what == CALLBACK_UPDATE_PATCH) {
                onCallback("javascript:uexEMM.cbUpdatePatch(" + msg.obj + ");");
            }
        }
    }
}
