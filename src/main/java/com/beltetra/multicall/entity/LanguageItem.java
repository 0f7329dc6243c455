/*
 * Holds one language choice for a list: its display name and whether it is the selected one. It is
 * a mutable bean with no checks.
 */
package com.beltetra.multicall.entity;

public class LanguageItem {
    private String language_name;
    private boolean selected;

    public String getLanguage_name() {
        return language_name;
    }

    public void setLanguage_name(String language_name) {
        this.language_name = language_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
