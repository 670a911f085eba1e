/*
 * Sets margins for RecyclerView grid cells: the outer left, top, right and bottom margins go on
 * the grid's edges, and spacing goes between neighbouring cells, chosen from each cell's column
 * and row. getItemOffsets acts only under a GridLayoutManager and reads the span count, item count
 * and adapter position. applyOffsets then picks one of nine margin patterns. With includeEdge,
 * position 0 gets its own rect and every later item is shifted back by one, so the grid pattern
 * starts at the second item.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int left;
    private int right;
    private int top;
    private int bottom;

    private boolean includeEdge;

    /**
     * The arguments come in the order left, top, right, bottom, which differs from the order the
     * fields are declared in.
     */
    public GridSpacingDecoration(int spacing, int left, int top, int right, int bottom, boolean includeEdge) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(final Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int spanCount = gridLayoutManager.getSpanCount();
            int itemCount = gridLayoutManager.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // Views with no adapter position, such as ones being removed, report -1 and keep the
            // offsets they already have.
            if (position < 0) {
                return;
            }
            if (includeEdge) {
                if (position == 0) {
                    outRect.set(left, top, right, spacing);
                } else {
                    itemCount--;
                    position--;
                    applyOffsets(outRect, spanCount, itemCount, position);
                }
            } else {
                applyOffsets(outRect, spanCount, itemCount, position);
            }
        }
    }

    /**
     * Only first-column cells get the left margin and only last-column cells get the right margin.
     * Every other cell gets spacing on its left and nothing on its right, so one gap separates
     * neighbours. The first row gets the top margin, and the last row gets bottom in place of
     * spacing.
     */
    private void applyOffsets(final Rect outRect, int spanCount, int itemCount, int position) {
        if (position < spanCount) {// top edge
            if (position % spanCount == 0) {
                outRect.set(left, top, 0, spacing);
            } else if (position % spanCount == spanCount - 1) {
                outRect.set(spacing, top, right, spacing);
            } else {
                outRect.set(spacing, top, 0, spacing);
            }
        } else if (position >= ((itemCount - 1) / spanCount) * spanCount) {// bottom edge
            if (position % spanCount == 0) {
                outRect.set(left, 0, 0, bottom);
            } else if (position % spanCount == spanCount - 1) {
                outRect.set(spacing, 0, right, bottom);
            } else {
                outRect.set(spacing, 0, 0, bottom);
            }
        } else {
            if (position % spanCount == 0) {
                outRect.set(left, 0, 0, spacing);
            } else if (position % spanCount == spanCount - 1) {
                outRect.set(spacing, 0, right, spacing);
            } else {
                outRect.set(spacing, 0, 0, spacing);
            }
        }
    }
}
