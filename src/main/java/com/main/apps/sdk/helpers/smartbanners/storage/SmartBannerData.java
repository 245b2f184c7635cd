/*
 * Holds one smart banner's id, four margins that default to 0, and its list of item settings,
 * which is null until assigned.
 */
package com.main.apps.sdk.helpers.smartbanners.storage;

import java.util.List;

public class SmartBannerData {
    public int id;
    public int margin_top = 0;
    public int margin_left = 0;
    public int margin_right = 0;
    public int margin_bottom = 0;
    public List<SmartBannerItemSettings> content = null;
}
