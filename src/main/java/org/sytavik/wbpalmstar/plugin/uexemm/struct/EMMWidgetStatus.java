/*
 * Plain holder for the update policy; callers read the flag strings with Boolean.valueOf.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.struct;

/**
 * 补丁更新策略："true"/"false" 文本与策略号
 */
public class EMMWidgetStatus {
    public String forceUpdate;
    public String needConfirm;
    public String strategyId;
}
