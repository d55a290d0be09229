/*
 * Stand-in for the hybrid-app engine that loads this plug-in: its file system helpers.
 */
package org.sytavik.wbpalmstar.base;

import android.os.Environment;

public class BUtility {
    /** The external storage path, ending in '/'. */
    public static String getSdCardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
