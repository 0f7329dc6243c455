// Stand-in for GroupIndexLib's DivideItemDecoration (com.othershe.groupindexlib.decoration),
// which no registry here serves: a one-pixel line under each row that is followed by a row of
// the same group.
package com.othershe.groupindexlib.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DivideItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private List<String> tags = new ArrayList<>();

    public DivideItemDecoration() {
        paint.setColor(Color.GRAY);
    }

    public DivideItemDecoration setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    private boolean hasDivider(int position) {
        return position >= 0 && position + 1 < tags.size() && tags.get(position).equals(tags.get(position + 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent.getChildAdapterPosition(view)) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child))) {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            }
        }
    }
}
