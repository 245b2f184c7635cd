/*
 * Plain settings for one banner item: percent and ratio values, type, content and action strings,
 * percent_apps, and an apps array, with no logic.
 */
package com.main.apps.sdk.helpers.smartbanners.storage;

public class SmartBannerItemSettings {
    public int percent;
    public String type;
    public String content;
    public String action;
    public int percent_apps;
    public float ratio;
    public String[] apps;
}
