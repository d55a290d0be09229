package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * The engine's part, under Robolectric: loads the plug-in and has the page call
 * uexEMM.updatePatch for -Durl=... (EMM server: that URL's origin). The patch is left in
 * target/sdcard/widgetone/down/.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePatchExample {

    @Test
    public void run() throws Exception {
        URL url = new URL(System.getProperty("url"));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        writeConfig(activity, "<EMMServerUrl>" + new URL(url, "/").toString().replaceAll("/$", "")
                + "</EMMServerUrl>");
        WebView webView = new WebView(activity);
        WWidgetData widgetData = new WWidgetData();
        widgetData.m_appId = "example";
        widgetData.m_appkey = "example-key";
        new EUExEMM(activity, webView, widgetData).updatePatch(
                new String[] {url.toString(), "1", "false", "true"});
        System.out.println(awaitOutcome(webView));
    }

    /** Writes the widget's files/widget/config.xml with these tags. */
    public static void writeConfig(Context context, String tags) throws Exception {
        File file = new File(context.getFilesDir(), "widget/config.xml");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(("<config>" + tags + "</config>").getBytes("UTF-8"));
        out.close();
    }

    /**
     * Idles the main looper until the page is called back or the dialog shows a message; returns
     * that script or message, or null after ten seconds.
     */
    public static String awaitOutcome(WebView webView) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(webView).getLastLoadedUrl() != null) {
                return shadowOf(webView).getLastLoadedUrl();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null
                    : (TextView) dialog.findViewById(android.R.id.message);
            if (message != null && message.length() > 0) {
                return message.getText().toString();
            }
            Thread.sleep(20);
        }
        return null;
    }
}
