/*
 * Generic RecyclerView adapter base that holds a list of items and sends row clicks to a single
 * listener. Binding tags each row's root view with its adapter position, registers the adapter as
 * that view's click handler, then leaves the row content to the subclass's fillItemView. onClick
 * reads the tag back and forwards it with the view. Both count methods treat a null list as empty.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<T> items;
    private OnItemClickListener itemClickListener;

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing, and so does any position while
        // the list is null.
        return position < 0 || position >= itemsSize() ? null : items.get(position);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        fillItemView(holder, position);
    }

    @Override
    public void onClick(View v) {
        Object pos = v.getTag();
        // Clicks are ignored if the tag is missing or not an Integer, or if no listener has been
        // set.
        if (pos == null || !(pos instanceof Integer) || itemClickListener == null) return;
        itemClickListener.onItemClick(v, (Integer) pos);
    }

    protected abstract void fillItemView(ItemViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected int itemsSize() {
        return items == null ? 0 : items.size();
    }
}
