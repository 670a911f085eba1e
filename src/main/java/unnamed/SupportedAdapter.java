/*
 * Shows a plain list of supported items, each row with a title, a description and an icon resource
 * in one layout, with no view types or extra rows.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalrarix.lib.R;

public class SupportedAdapter extends BaseItemAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        // Every item is cast to SupportedItem, so the list given to this adapter must hold only
        // that type.
        SupportedItem item = (SupportedItem) getItem(position);
        holder.getTextView(R.id.title).setText(item.getTitle());
        holder.getTextView(com.torsavia.cast.xcast.R.id.description).setText(item.getDescription());
        holder.getImageView(com.torsavia.cast.xcast.R.id.cover).setImageResource(item.getIconRes());
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.torsavia.cast.xcast.R.layout.supported_item, parent, false));
    }
}
