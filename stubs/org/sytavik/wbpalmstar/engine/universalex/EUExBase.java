/*
 * Stand-in for the hybrid-app engine that loads this plug-in: the base class of its plug-ins,
 * with only the members the plug-in uses.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;
import android.webkit.WebView;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EUExBase {
    protected Context mContext;
    protected WebView mBrwView;
    protected WWidgetData mWidgetData;

    public EUExBase(Context context, WebView view, WWidgetData widgetData) {
        mContext = context;
        mBrwView = view;
        mWidgetData = widgetData;
        EUExUtil.init(context);
    }

    /** Runs the script (a javascript: URL) in the widget's page. */
    public void onCallback(String js) {
        mBrwView.loadUrl(js);
    }
}
