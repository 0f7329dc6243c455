// Stand-in for GroupIndexLib's OnSideBarTouchListener (com.othershe.groupindexlib.listener):
// the touched letter with the first row of that letter (-1 for none), and the end of the touch.
package com.othershe.groupindexlib.listener;

public interface OnSideBarTouchListener {
    void onTouch(String text, int position);

    void onTouchEnd();
}
