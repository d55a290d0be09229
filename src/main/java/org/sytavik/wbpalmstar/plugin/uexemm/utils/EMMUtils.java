/*
 * Static helpers for an EMM plugin: they build request tokens (an MD5 verify code and an
 * RC4-transformed app signature in hex), read the app's label and icon, and look up the map key,
 * server URL and auto-report flag from the widget's config.xml. Those config lookups all go
 * through one pull-parser scan that prefers a config.xml under the files directory over the copy
 * in assets. Other helpers use reflection to check for an optional plugin class or a WWidgetData
 * field, and save download progress, with a derived local file path, in shared preferences.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.MD5Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.RC4Encryption;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.SignatureUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EMMUtils implements EMMConsts {
    private static final boolean DEBUG = true;

    /**
     * Hashes "appId:appKey:timeStamp" with MD5 and appends ";" plus the same timestamp, so a
     * receiver can recompute the hash; e.g. appId "11", key "k" and timeStamp "1000" give
     * md5("11:k:1000") + ";1000".
     */
    public static String getAppVerifyCode(WWidgetData wData,String timeStamp) {
        String appId = wData.m_appId;
        String appKey = wData.m_appkey;
        String appVerifyCode = appId +":"+appKey+":"+timeStamp;
        return MD5Encryption.getMD5Code(appVerifyCode) + ";" + timeStamp;
    }

    /**
     * RC4 is symmetric, so passing the identifier's default-charset bytes through os_decrypt,
     * keyed by the package name, yields their RC4 transform, which is returned as hex text.
     */
    public static String getEncryptAppSign(Context context) {
        String curAppSign = SignatureUtils.getCurrentAppIdentifier(context);
        byte[] curStrBytes = curAppSign.getBytes();
        byte[] encryptedBytes = RC4Encryption.os_decrypt(
                curStrBytes, curStrBytes.length, context.getPackageName());
        return HexConverter.BinaryToHexString(encryptedBytes);
    }

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }
    /**
     * Returns "label;ver", e.g. "Mail;1.2", and also stores the label under key "appName" in the
     * preferences file named by name; if the package lookup fails it stores nothing and returns
     * null.
     */
    public static String getAppNameVer(Context context, String name, String ver) {
        PackageManager pm = context.getPackageManager();
        String s = null;
        try {
            String appName = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS
            ).applicationInfo.loadLabel(pm).toString();
            SharedPrefUtils.putString(context, name,"appName",appName);
            s = appName +";"+ver;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 从config.xml中，查找标签对应的文本
     * @param context
     * @param label - tag
     * @return text
     */
    private static String getWidgetConfigByLabel(Context context,String label) {
        // Returns the text of the first element named label, or "" when label is empty, no config
        // can be opened, no element matches, or parsing fails; a matching element that holds
        // nested tags makes nextText throw, which is caught and leaves "".
        String config = "";
        if(!TextUtils.isEmpty(label)){
            // A config.xml in the files directory takes precedence; the packaged assets copy is
            // opened only when that file is absent.
            String configFile = context.getFilesDir() + "/widget/config.xml";
             InputStream fis = null;
            File file = new File(configFile);
            if (!file.exists()) {
                LogUtils.logDebug(DEBUG, "box has no config.xml");
                try {
                    fis = context.getAssets().open("widget/config.xml");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils.logDebug(DEBUG, "box has config.xml");
                fis = FileUtils.getFileInputStream(configFile);
            }

            if (fis != null) {
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(fis, "utf-8");
                    boolean needContinue = true;
                    // The loop stops at the first matching start tag or at the end of the
                    // document, whichever comes first.
                    do {
                        int type = parser.next();
                        switch (type) {
                            case XmlPullParser.END_DOCUMENT:
                                needContinue = false;
                                break;
                            case XmlPullParser.START_TAG:
                                String localName = parser.getName();
                                if (label.equals(localName)) {
                                    needContinue = false;
                                    config = parser.nextText();
                                }
                                break;
                            default:
                                break;
                        }
                    } while (needContinue);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return config;
    }
    /**
     * 获取读取的config.xml中的“百度地图AK”信息
     * @param context
     * @return 没有的话，返回为空
     */
    public static String getBaiduLocationAK(Context context){
        return getWidgetConfigByLabel(context,"BaiduLocationAK");
    }

    /**
     * 获取读取的config.xml中的EMM服务器地址
     * @param context
     * @return 没有的话，返回为空
     */
    public static String getEMMServerUrl(Context context){
        return getWidgetConfigByLabel(context,"EMMServerUrl");
    }

    /**
     * 是否自启上报
     * @param context
     * @return 默认为true
     */
    public static boolean isAutoStartReport(Context context){
        String autoStartReport = getWidgetConfigByLabel(context,"AutoStartReport");
        // Only the exact lowercase text "false" turns reporting off; a missing tag (empty string),
        // "False" or any other value yields true.
        return !"false".equals(autoStartReport);
    }

    /**
     * 获取租户号
     * @return 默认为"default_null"
     */
    public static String getTenantAccount(){
        return "default_null";
    }
    /**
     * 应用商店插件是否存在
     * @return 默认为不存在
     */
    public static boolean isAppStorePluginExist(){
        boolean isExist = false;
        try {
            // Loading the class by name only tests whether the app store plugin is on the
            // classpath; no instance is created.
            Class.forName("org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr");
            isExist = true;
        } catch (ClassNotFoundException e) {
            LogUtils.oe("isAppStorePluginExist",e);
            LogUtils.logDebug(DEBUG, "not fount AppStorePlugin");
        }
        return isExist;
    }

    public static boolean hasMemberInWWidgetData(String member){
        Field field = null;
        try {
            // getField finds only public fields, including inherited ones; an unknown name throws,
            // leaves field null and gives false.
            field = WWidgetData.class.getField(member);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return field != null;
    }

    /**
     * Holder for getAppInfo's result; both fields stay null when the package lookup fails.
     */
    public static class AppInfo{
        public String appName;
        public Drawable appIcon;
    }

    public static AppInfo getAppInfo(Context mContext){
        AppInfo mAppInfo = new AppInfo();
        PackageManager pManager = null;
        try {
            pManager = mContext.getPackageManager();
            ApplicationInfo appInfo = pManager.getApplicationInfo(mContext.getPackageName(), 0);
            mAppInfo.appName = (String) pManager.getApplicationLabel(appInfo);
            mAppInfo.appIcon = pManager.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mAppInfo;
    }


    public static String getExternalCacheDir(String url) {
        String path = BUtility.getSdCardRootPath() + "widgetone/down/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Overwrites the single progress record in the SP_UPDATE_INFO preferences, so only the latest
     * download is tracked; commit writes it synchronously before returning.
     */
    public static void updateInfo(Context mContext, String url, int totalSize, int downloaded) {
        LogUtils.o("saveUpdateInfo: " + url + " totalSize: " + totalSize + " downloaded: " + downloaded);
        SharedPreferences preferences = mContext.getSharedPreferences(SP_UPDATE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("url", url);
        editor.putInt("totalSize", totalSize);
        editor.putInt("downloaded", downloaded);
        editor.putString("filePath", getExternalCacheDir(url));
        editor.commit();
    }

    public static String replaceReturn(String oldString) {
        String newString = oldString;
        // Alternatives are tried left to right, so a CRLF pair matches before a lone CR or LF and
        // becomes a single <br>; e.g. "a\r\nb\nc" becomes "a<br>b<br>c".
        String regExEnter = "(\r\n|\r|\n|\n\r)";
        Pattern CRLF = Pattern.compile(regExEnter);
        Matcher m = CRLF.matcher(oldString);
        if (m.find()) {
            newString = m.replaceAll("<br>");
        }
        return newString;
    }
}
