/*
 * Lays out the bookmarks held by BaseItemAdapter, with one extra ad row kept in a bare FrameLayout
 * holder. Positions shift around that row: getItemCount adds one when an ad is set,
 * getItemViewType picks out the ad position, and fillItemView maps the other positions back to
 * bookmark indexes.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.util.Views;
import com.torsavia.cast.xcast.R;

/**
 * The bookmarks, one row each; an ad, when there is one, is the row at position 1 (at 0 with no
 * bookmark), as BookmarkActivity.onItemClick counts.
 */
public class BookmarkAdapter extends BaseItemAdapter<BookmarkStore.Bookmark> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    private View adView;

    public BookmarkAdapter(Context context) {
        this.context = context;
    }

    /** Null removes the ad row. */
    public void addAdView(View adView) {
        this.adView = adView;
    }

    private int adPosition() {
        // Gives -1 with no ad, so no position matches; otherwise 1, or 0 when there are no
        // bookmarks.
        return adView == null ? -1 : Math.min(1, itemsSize());
    }

    @Override
    public int getItemCount() {
        return itemsSize() + (adView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == adPosition() ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The ad row starts as an empty container; bindAd moves the ad view into it.
            return new ItemViewHolder(new FrameLayout(context));
        }
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.history_bookmark_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_AD) {
            bindAd((ViewGroup) holder.itemView, adView);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /** Puts the ad view into the row that shows it. */
    static void bindAd(ViewGroup row, View adView) {
        // The ad is already in this row, so there is nothing to move.
        if (adView.getParent() == row) {
            return;
        }
        row.removeAllViews();
        // A view can have only one parent, so the ad leaves any row it sat in before.
        Views.removeFromParent(adView);
        row.addView(adView);
    }

    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        // With the ad at 1 and three bookmarks, rows 0, 2 and 3 give bookmarks 0, 1 and 2.
        BookmarkStore.Bookmark bookmark = getItem(adView == null || position == 0 ? position : position - 1);
        holder.getTextView(R.id.title).setText(bookmark.getTitle());
        holder.getTextView(R.id.url).setText(bookmark.getUrl());
    }
}
