/*
 * Thin wrappers over Android SharedPreferences: each call opens the named preferences file in
 * private mode, then reads, writes or removes one key. Writers ignore a null or empty key and use
 * commit, so the value is on disk before they return. Readers fall back to the given default, or
 * to "" for the short getString.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefUtils {

    /**
     * A null value follows SharedPreferences semantics and removes the key instead of storing
     * null.
     */
    public static void putString(Context context,String spName,
                                 String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(key)) {
            sp.edit().putString(key, value).commit();
        }
    }
    
    /**
     * The boxed value is unboxed when it is written, so it must be non-null.
     */
    public static void putLong(Context context,String spName,
                                 String key, Long value) {
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(key)) {
            sp.edit().putLong(key, value).commit();
        }
    }


    /**
     * As with putLong, value must be non-null because it is unboxed on write.
     */
    public static void putBoolean(Context context, String spName, String key,
                                 Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(key)) {
            sp.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * Returns "" when the key is absent, so callers can't tell a missing key from a stored empty
     * string.
     */
    public static String getString(Context context,String spName,
                                   String key) {
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getString(Context context,String spName,
                                   String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String spName, String key,
                                     boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }
    
    public static long getLong(Context context,String spName,
            							String key, long defValue) {
	    SharedPreferences sp = context.getSharedPreferences(
	            spName, Context.MODE_PRIVATE);
	    return sp.getLong(key, defValue);
	}

    /**
     * Unlike the writers, this does not check key for emptiness; it removes the key and commits
     * synchronously.
     */
    public static void remove(Context context,String spName,
                                   String key){
        SharedPreferences sp = context.getSharedPreferences(
                spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();

    }
}
