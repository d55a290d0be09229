/*
 * Runs the plug-in's patch download end to end under Robolectric against a local EMMServer serving
 * a temporary folder. setUp writes a seeded random 100000-byte patch, starts the server on a free
 * port, points config.xml's EMMServerUrl at it and builds a fresh plug-in; tearDown stops the
 * server. Each test calls updatePatch and then idles the main looper, directly or through
 * awaitOutcome, because dialog progress and the page callback arrive as main-thread messages.
 * Cases cover a full download with report, progress delivery, resuming, an already-complete kept
 * download, a missing file and cancellation.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sytavik.wbpalmstar.plugin.uexemm.UpdatePatchExample.awaitOutcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import emm.EMMServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

@RunWith(RobolectricTestRunner.class)
public class UpdatePatchTest {
    /**
     * Expected callback script; %s is the needConfirm value passed to updatePatch, and forceUpdate
     * is "false" in every test here.
     */
    private static final String OK = "javascript:uexEMM.cbUpdatePatch("
            + "{\"status\":\"ok\",\"msg\":\"\",\"forceUpdate\":false,\"needConfirm\":%s});";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled from Random(1) in setUp, so the patch bytes are the same on every run.
     */
    private final byte[] patch = new byte[100000];
    private EMMServer server;
    private String base;
    private Activity activity;
    private WebView webView;
    private EUExEMM plugin;

    @Before
    public void setUp() throws Exception {
        new java.util.Random(1).nextBytes(patch);
        Files.write(folder.getRoot().toPath().resolve("patch.zip"), patch);
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = new EMMServer(0, folder.getRoot());
        base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A config.xml in the files dir takes precedence over the assets one, as EMMUtilsTest
        // shows, so the plug-in reports to this server.
        UpdatePatchExample.writeConfig(activity, "<EMMServerUrl>" + base + "</EMMServerUrl>");
        webView = new WebView(activity);
        WWidgetData widgetData = new WWidgetData();
        widgetData.m_appId = "app1";
        widgetData.m_appkey = "key1";
        // Constructing the plug-in also registers it with AnalyticsAgent, replacing any earlier
        // test's instance.
        plugin = new EUExEMM(activity, webView, widgetData);
    }

    @After
    public void tearDown() {
        server.http.stop(0);
    }

    /**
     * Reads the downloaded file from external storage's widgetone/down folder, where it is named
     * after the last URL path segment.
     */
    private byte[] downloaded(String name) throws IOException {
        return Files.readAllBytes(new File(EMMUtils.getExternalCacheDir(name)).toPath());
    }

    @Test
    public void downloadsReportsAndCallsBack() throws Exception {
        // needConfirm "true" shows the dialog, and forceUpdate "false" leaves it cancelable.
        plugin.updatePatch(new String[] {base + "/patch.zip", "s1", "false", "true"});
        assertEquals(String.format(OK, true), awaitOutcome(webView));
        assertArrayEquals(patch, downloaded("patch.zip"));
        assertEquals(1, server.reports.size());
        // The report starts with the form-encoded appId and strategyId; the verify code after it
        // changes with the time, so only the prefix is checked.
        assertTrue(server.reports.get(0), server.reports.get(0).startsWith("appId=app1&strategyId=s1 verify="));
        // The dialog is closed once the download succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void progressReachesDialogThroughMainThread() throws Exception {
        // With AsyncTask work run inline, the download finishes inside updatePatch, yet the dialog
        // still shows 0 until the posted progress messages are handled; idling brings it to 100.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        plugin.updatePatch(new String[] {base + "/patch.zip", "s1", "false", "true"});
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getProgress());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, dialog.getProgress());
    }

    @Test
    public void resumesFromKeptProgress() throws Exception {
        // the kept part differs from the server's, so a refetch of it would show
        byte[] kept = new byte[30000];
        Files.write(new File(EMMUtils.getExternalCacheDir("patch.zip")).toPath(), kept);
        // Records 30000 of 100000 bytes done for this URL (total size first, then downloaded), so
        // updatePatch resumes at byte 30000.
        EMMUtils.updateInfo(activity, base + "/patch.zip", patch.length, kept.length);
        plugin.updatePatch(new String[] {base + "/patch.zip", "s1", "false", "true"});
        assertEquals(String.format(OK, true), awaitOutcome(webView));
        byte[] expected = patch.clone();
        // Expected file: the 30000 kept zero bytes, then the server's bytes from offset 30000 on.
        Arrays.fill(expected, 0, kept.length, (byte) 0);
        assertArrayEquals(expected, downloaded("patch.zip"));
    }

    @Test
    public void keptWholeDownloadSucceedsWithoutFetching() throws Exception {
        // Saved progress says all 10 bytes are done for a URL the server lacks, so success shows
        // no download was needed.
        EMMUtils.updateInfo(activity, base + "/gone.zip", 10, 10);
        // needConfirm "false" keeps the dialog from being shown, hence the null latest dialog
        // below.
        plugin.updatePatch(new String[] {base + "/gone.zip", "s2", "false", "false"});
        assertEquals(String.format(OK, false), awaitOutcome(webView));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingPatchShowsProblemMessage() throws Exception {
        // The server answers 404 for a file missing from its folder.
        plugin.updatePatch(new String[] {base + "/missing.zip", "s1", "false", "true"});
        // The failure shows up as the dialog's message, from the plug-in's problems string, with
        // no page callback and no report.
        assertEquals(EUExUtil.getString("plugin_uexemm_problems_msg"), awaitOutcome(webView));
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void cancellingKeepsProgress() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // This longer context wins over the root one for /slow/ paths; it announces the full
        // length, sends the first 50000 bytes, then blocks until released.
        server.http.createContext("/slow/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, patch.length);
                OutputStream out = exchange.getResponseBody();
                out.write(patch, 0, patch.length / 2);
                out.flush();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                out.write(patch, patch.length / 2, patch.length / 2);
                exchange.close();
            }
        });
        plugin.updatePatch(new String[] {base + "/slow/patch.zip", "s1", "false", "true"});
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        SharedPreferences info = activity.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
        // Idles until the dialog shows 50, i.e. half the patch has arrived, giving up after about
        // ten seconds.
        for (int i = 0; i < 500 && dialog.getProgress() < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(50, dialog.getProgress());
        // Cancelling fires the plug-in's cancel listener, which cancels the task.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Unblocks the server, then waits up to about ten seconds for the saved progress to
        // appear.
        release.countDown();
        for (int i = 0; i < 500 && !info.contains("downloaded"); i++) {
            Thread.sleep(20);
        }
        // Saved counts are half the patch (50000) and its full length (100000), ready for a later
        // resume.
        assertEquals(patch.length / 2, info.getInt("downloaded", 0));
        assertEquals(patch.length, info.getInt("totalSize", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled download makes no page callback.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
