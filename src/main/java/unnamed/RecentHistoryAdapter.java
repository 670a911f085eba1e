/*
 * Shows history entries below one header row that holds a clear-all control, and gives each entry
 * row a close control that deletes only that entry. Adapter position 0 is the header, so entry
 * positions are one ahead of their list index. When there are no items, no rows appear at all,
 * including the header. Click handlers capture the adapter position at bind time and, if the
 * database call succeeds, change the list and refresh the whole adapter.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrarix.lib.R;

import java.util.ArrayList;

public class RecentHistoryAdapter extends BaseItemAdapter {

    private Fragment fragment;

    public RecentHistoryAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Position 1 maps to list index 0 because the header takes the first row.
            HistoryEntry entry = (HistoryEntry) getItem(position - 1);
            String title = TextUtils.isEmpty(entry.getTitle()) ? entry.getUrl() : entry.getTitle();
            holder.getTextView(R.id.title).setText(title);
            holder.getView(com.torsavia.cast.xcast.R.id.close).setOnClickListener(new HistoryClickListener(position, this));
        } else {
            holder.getView(com.torsavia.cast.xcast.R.id.clear).setOnClickListener(new HistoryClickListener(position, this));
        }
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.torsavia.cast.xcast.R.layout.recent_history_header, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.torsavia.cast.xcast.R.layout.recent_history_item, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // one extra row for the header
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    private static class HistoryClickListener implements View.OnClickListener {

        private int position;
        private RecentHistoryAdapter adapter;

        public HistoryClickListener(int position, RecentHistoryAdapter adapter) {
            this.position = position;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Position 0 is the header's clear button; it wipes the database, then drops the list
            // so getItemCount returns 0 and the header disappears too.
            if (position == 0) {
                if (new HistoryDatabase().clearAll()) {
                    adapter.setItems(null);
                    adapter.notifyDataSetChanged();
                }
            } else {

                ArrayList<HistoryEntry> items = adapter.getItems();
                if (items == null) {
                    return;
                }
                // The stored adapter position minus one gives the list index; for example,
                // position 3 deletes items[2].
                HistoryEntry entry = items.get(position - 1);

                // The row is removed from memory only when the database reports a successful
                // delete.
                if (new HistoryDatabase().delete(entry.getUrl())) {
                    items.remove(position - 1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
