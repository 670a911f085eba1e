/*
 * Adds horizontal gaps to RecyclerView items: the first item gets firstSpacing on its left, the
 * last gets spacing on its left and lastSpacing on its right, and all others get spacing on the
 * left only. Vertical offsets are always zero.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {

    private int firstSpacing;
    private int lastSpacing;
    private int spacing;

    public LinearSpacingDecoration(int firstSpacing, int lastSpacing, int spacing) {
        this.firstSpacing = firstSpacing;
        this.lastSpacing = lastSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The cast requires a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException here.
        int itemCount = ((LinearLayoutManager) layoutManager).getItemCount();
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        // This test runs before the first-item test, so a list with one item gets spacing, not
        // firstSpacing, on its left.
        if (position == itemCount - 1) {// last item
            outRect.set(spacing, 0, lastSpacing, 0);
        } else if (position == 0) {
            outRect.set(firstSpacing, 0, 0, 0);
        } else {
            outRect.set(spacing, 0, 0, 0);
        }
    }
}
