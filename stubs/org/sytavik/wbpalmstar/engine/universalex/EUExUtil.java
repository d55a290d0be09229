/*
 * Stand-in for the hybrid-app engine that loads this plug-in: looks up the app's resources by name.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {
    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The app's string resource of that name. */
    public static String getString(String name) {
        return sContext.getString(sContext.getResources().getIdentifier(name, "string",
                sContext.getPackageName()));
    }
}
