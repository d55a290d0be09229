/*
 * Identifies the running app by its signing certificate: the first signature's bytes are
 * MD5-hashed and hex-encoded into 32 lowercase characters.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import android.content.Context;
import android.content.pm.PackageManager;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

public class SignatureUtils {
    /**
     * 当前应用的签名标识：第一个签名证书的 MD5（十六进制）；取不到包信息时为 ""
     */
    public static String getCurrentAppIdentifier(Context context) {
        try {
            // GET_SIGNATURES is needed for signatures to be filled in; when there are several,
            // only the first is used.
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            return HexConverter.BinaryToHexString(MD5Encryption.md5(cert));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.oe("getCurrentAppIdentifier", e);
            return "";
        }
    }
}
