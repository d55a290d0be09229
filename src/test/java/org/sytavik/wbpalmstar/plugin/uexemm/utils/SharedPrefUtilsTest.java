/*
 * Exercises SharedPrefUtils, which reads and writes typed values in named preference files.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void putGetAndRemoveInNamedFiles() {
        SharedPrefUtils.putString(context, "a", "k", "v");
        SharedPrefUtils.putLong(context, "a", "n", 5L);
        SharedPrefUtils.putBoolean(context, "a", "b", true);
        assertEquals("v", SharedPrefUtils.getString(context, "a", "k"));
        assertEquals(5L, SharedPrefUtils.getLong(context, "a", "n", 0));
        assertTrue(SharedPrefUtils.getBoolean(context, "a", "b", false));
        // A key missing from a file reads as an empty string by default.
        assertEquals("", SharedPrefUtils.getString(context, "other", "k"));
        SharedPrefUtils.remove(context, "a", "k");
        // The four-argument getString returns the given default once the key is removed.
        assertEquals("gone", SharedPrefUtils.getString(context, "a", "k", "gone"));
    }

    @Test
    public void emptyKeyStoresNothing() {
        // Empty or null keys are skipped without error, so the file stays empty.
        SharedPrefUtils.putString(context, "a", "", "v");
        SharedPrefUtils.putLong(context, "a", null, 1L);
        assertTrue(context.getSharedPreferences("a", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
