package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileUtils {
    /** The file's stream, or null when it can't be opened. */
    public static InputStream getFileInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            LogUtils.oe("getFileInputStream", e);
            return null;
        }
    }
}
