/*
 * Stand-in for the hybrid-app engine that loads this plug-in: the data of the running widget.
 */
package org.sytavik.wbpalmstar.widgetone.dataservice;

public class WWidgetData {
    public String m_appId;
    public String m_appkey;
}
