// Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview): one menu button,
// its title, title colour and size, and width.
package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * Unlike the library's SwipeMenuItem, this stub holds no background or icon, only title and width.
 */
public class SwipeMenuItem {
    private final Context context;
    private String title;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(int resId) { title = context.getString(resId); }
    public String getTitle() { return title; }
    public void setTitleColor(int color) { titleColor = color; }
    public int getTitleColor() { return titleColor; }
    public void setTitleSize(int sp) { titleSize = sp; }
    public int getTitleSize() { return titleSize; }
    public void setWidth(int px) { width = px; }
    public int getWidth() { return width; }
}
