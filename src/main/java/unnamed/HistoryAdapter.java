/*
 * Lays out a header row, then the history entries, with one optional ad row spliced in. Row count,
 * row type and entry index all follow the same position rule. With an ad and three entries there
 * are five rows: 0 header, 1 entry 0, 2 ad, 3 entry 1, 4 entry 2.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torsavia.cast.xcast.R;

/**
 * The browsing history under a header row at position 0; an ad, when there is one, is the row at
 * position 2 (after the first entry), as HistoryActivity.onItemClick counts.
 */
public class HistoryAdapter extends BaseItemAdapter<HistoryEntry> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_AD = 2;

    private final Context context;
    private View adView;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    /** Null removes the ad row. */
    public void addAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public int getItemCount() {
        return 1 + itemsSize() + (adView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With no entries the ad falls to position 1, the only row after the header.
        return adView != null && position == Math.min(2, itemsSize() + 1) ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The ad row starts as an empty FrameLayout that bindAd fills at bind time.
            return new ItemViewHolder(new FrameLayout(context));
        }
        return new ItemViewHolder(LayoutInflater.from(context).inflate(viewType == TYPE_HEADER
                ? R.layout.history_header : R.layout.history_bookmark_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The header row gets no binding; only entry rows go through the base adapter.
        if (type == TYPE_AD) {
            BookmarkAdapter.bindAd((ViewGroup) holder.itemView, adView);
        } else if (type == TYPE_ITEM) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        // Position 1 is always the first entry; past it an ad row shifts entries by one more, so
        // position 3 reads entry 1.
        HistoryEntry entry = getItem(adView == null || position == 1 ? position - 1 : position - 2);
        holder.getTextView(R.id.title).setText(TextUtils.isEmpty(entry.getTitle()) ? entry.getUrl() : entry.getTitle());
        holder.getTextView(R.id.url).setText(entry.getUrl());
    }
}
