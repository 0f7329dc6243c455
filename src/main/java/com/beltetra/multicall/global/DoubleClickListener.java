/*
 * Calls onDoubleClick when two clicks come less than 1000 ms apart, then resets so a third click
 * starts a new pair; the last-click time is static, so every instance shares it.
 */
package com.beltetra.multicall.global;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_TIME = 1000L;
    private static long lastClickTime = 0;

    @Override public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime < DOUBLE_TIME){
            //双击事件
            lastClickTime = 0;
            onDoubleClick(v);
        }
        else{ //不是双击事件
            lastClickTime = currentTime;
        }
    }
    public abstract void onDoubleClick(View v);
}
