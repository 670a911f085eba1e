/*
 * Row holder whose getters search the row's view tree by id on every call, with no caching; an id
 * that isn't in the row gives null.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A list row that looks its views up by id. */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public TextView getTextView(int id) {
        // The return type is inferred from findViewById's generic result.
        return itemView.findViewById(id);
    }

    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }
}
