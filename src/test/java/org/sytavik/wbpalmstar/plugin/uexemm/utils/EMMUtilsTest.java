/*
 * Checks EMMUtils helpers under Robolectric against values computed independently with the JDK:
 * the verify code and signed-app hash, config lookups with their precedence, app name storage,
 * plug-in and field lookups, line-break conversion, and saved download progress.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.plugin.uexemm.UpdatePatchExample;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

@RunWith(RobolectricTestRunner.class)
public class EMMUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * BigInteger(1, bytes) reads the bytes as unsigned, and a width of two digits per byte keeps
     * leading zeros, e.g. {0x0a} gives "0a".
     */
    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    private static byte[] md5(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    @Test
    public void appVerifyCodeIsMd5OfIdKeyAndTimeThenTime() throws Exception {
        WWidgetData data = new WWidgetData();
        data.m_appId = "app";
        data.m_appkey = "key";
        // Expected code: hex MD5 of appId:appkey:time, then ";" and the time itself.
        assertEquals(hex(md5("app:key:1700".getBytes("UTF-8"))) + ";1700",
                EMMUtils.getAppVerifyCode(data, "1700"));
    }

    @Test
    public void encryptAppSignIsRc4OfCertificateMd5KeyedByPackage() throws Exception {
        // Installing a package info with this signature makes the package manager return it for
        // this app.
        Signature signature = new Signature("3082010a0282010100c3");
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.signatures = new Signature[] {signature};
        shadowOf(context.getPackageManager()).installPackage(info);
        // The JDK ARCFOUR cipher keyed with the package name's bytes is the reference RC4, applied
        // to the hex MD5 text of the certificate.
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(context.getPackageName().getBytes(), "ARCFOUR"));
        assertEquals(hex(rc4.doFinal(hex(md5(signature.toByteArray())).getBytes())),
                EMMUtils.getEncryptAppSign(context));
    }

    @Test
    public void configReadsFilesDirOverAssets() throws Exception {
        // Before any files-dir config.xml exists, values come from the assets config.
        assertEquals("asset-ak", EMMUtils.getBaiduLocationAK(context));
        assertFalse(EMMUtils.isAutoStartReport(context));
        // Writing files/widget/config.xml switches the lookups to it.
        UpdatePatchExample.writeConfig(context,
                "<BaiduLocationAK>box-ak</BaiduLocationAK><AutoStartReport>False</AutoStartReport>");
        assertEquals("box-ak", EMMUtils.getBaiduLocationAK(context));
        assertTrue(EMMUtils.isAutoStartReport(context));
        // A tag absent from the config in use gives an empty string.
        assertEquals("", EMMUtils.getEMMServerUrl(context));
    }

    @Test
    public void appNameVersionAndInfo() {
        // getAppNameVer joins the app name and version with ";" and stores the name under appName
        // in the preferences file named by its second argument.
        assertEquals("uexEMM;2.0", EMMUtils.getAppNameVer(context, "emm", "2.0"));
        assertEquals("uexEMM", SharedPrefUtils.getString(context, "emm", "appName"));
        assertEquals("uexEMM", EMMUtils.getAppInfo(context).appName);
    }

    @Test
    public void pluginAndMemberLookups() {
        assertFalse(EMMUtils.isAppStorePluginExist());
        // Looks up WWidgetData fields by name: m_appId exists, m_secret does not.
        assertTrue(EMMUtils.hasMemberInWWidgetData("m_appId"));
        assertFalse(EMMUtils.hasMemberInWWidgetData("m_secret"));
    }

    @Test
    public void replaceReturnMakesEachBreakABr() {
        // Each of \r\n, \n and \r becomes one <br>, so "\n\r" at the end gives two.
        assertEquals("a<br>b<br>c<br>d<br><br>", EMMUtils.replaceReturn("a\r\nb\nc\rd\n\r"));
        String none = "no break";
        // Text without breaks comes back as the very same instance.
        assertSame(none, EMMUtils.replaceReturn(none));
    }

    @Test
    public void updateInfoKeepsProgressForTheCachePath() {
        String path = EMMUtils.getExternalCacheDir("http://host/a/p.zip");
        // The cache path keeps only the last URL segment, under widgetone/down of external
        // storage, and its folder is created on the way.
        assertEquals(Environment.getExternalStorageDirectory() + "/widgetone/down/p.zip", path);
        assertTrue(new File(path).getParentFile().isDirectory());
        // Arguments are url, total size, then downloaded; all are saved with the cache filePath in
        // the updateInfo file that updatePatch reads to resume.
        EMMUtils.updateInfo(context, "http://host/a/p.zip", 100, 40);
        SharedPreferences info = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
        assertEquals("http://host/a/p.zip", info.getString("url", null));
        assertEquals(100, info.getInt("totalSize", 0));
        assertEquals(40, info.getInt("downloaded", 0));
        assertEquals(path, info.getString("filePath", null));
    }
}
