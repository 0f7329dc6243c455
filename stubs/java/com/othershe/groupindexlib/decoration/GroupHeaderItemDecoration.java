// Stand-in for GroupIndexLib's GroupHeaderItemDecoration (com.othershe.groupindexlib.decoration),
// which no registry here serves: a header bar with the group's letter above the first row of
// each group.
package com.othershe.groupindexlib.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GroupHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> tags = new ArrayList<>();
    private int headerHeight;
    private int leftPadding;

    public GroupHeaderItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        background.setColor(Color.DKGRAY);
        text.setColor(Color.WHITE);
    }

    public GroupHeaderItemDecoration setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public GroupHeaderItemDecoration setGroupHeaderHeight(int dp) {
        headerHeight = (int) (dp * density);
        text.setTextSize(headerHeight * 0.6f);
        return this;
    }

    public GroupHeaderItemDecoration setGroupHeaderLeftPadding(int dp) {
        leftPadding = (int) (dp * density);
        return this;
    }

    boolean startsGroup(int position) {
        return position >= 0 && position < tags.size() && (position == 0 || !tags.get(position).equals(tags.get(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, startsGroup(parent.getChildAdapterPosition(view)) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!startsGroup(position)) continue;
            int bottom = child.getTop();
            canvas.drawRect(parent.getPaddingLeft(), bottom - headerHeight, parent.getWidth() - parent.getPaddingRight(), bottom, background);
            canvas.drawText(tags.get(position), leftPadding, bottom - headerHeight * 0.25f, text);
        }
    }
}
