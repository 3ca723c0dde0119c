/*
 * Builds a small popup menu. Each added ActionItem becomes a text row with its icon on the left,
 * stacked in one vertical layout that serves as the popup's content, and show drops the popup
 * below a given view. The popup wraps its content, so it grows with each row added.
 */
package com.drasanex.digiapp.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
    private Context context;
    private LinearLayout track;
    private PopupWindow popup;

    // Lists its items vertically under the view that it is shown on.
    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        popup = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with setOutsideTouchable, the background lets an outside touch close the popup.
        // The true passed above makes the popup focusable, so Back closes it too.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        TextView item = new TextView(context);
        item.setText(action.getTitle());
        item.setTextColor(Color.BLACK);
        // setPadding takes pixels, not density units, so rows look smaller on dense screens.
        item.setPadding(24, 16, 24, 16);
        item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        track.addView(item);
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }
}
