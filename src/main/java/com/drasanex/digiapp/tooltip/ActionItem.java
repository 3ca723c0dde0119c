/*
 * Holds the title and icon that QuickAction turns into one row of its popup.
 */
package com.drasanex.digiapp.tooltip;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private String title;
    private Drawable icon;

    public ActionItem(int actionId, String title, String subtitle, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
