/*
 * Holds the name of one settings entry. The name is null until it is set.
 */
package com.beltetra.multicall.entity;

public class SettingItem {
    private String setting_name;

    public String getSetting_name() {
        return setting_name;
    }

    public void setSetting_name(String setting_name) {
        this.setting_name = setting_name;
    }
}
