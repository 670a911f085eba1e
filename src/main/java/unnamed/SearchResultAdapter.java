/*
 * Shows search results as audio rows in a RecyclerView, each with an overflow popup to cast, queue
 * or delete the item. The row position is stored as the overflow button's tag and read back when
 * the menu opens. Casting and deletion act only when the adapter's Context is a SearchActivity,
 * which receives the item; with any other Context those choices do nothing. Queueing always goes
 * through the CastManager singleton.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.SearchActivity;

public class SearchResultAdapter extends BaseItemAdapter {

    private Context context;
    /**
     * Ignores a button without a tag. "Cast to" clears the cast queue and loads every result
     * before casting the chosen one, and "delete" asks for confirmation first.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Object tag = view.getTag();
            if(tag == null){
                return;
            }
            final MediaItem item = (MediaItem) getItem((int)tag);
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.inflate(R.menu.pop_up);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if(menuItem.getItemId() == R.id.cast_to){
                        CastManager.getInstance().clearQueue();
                        CastManager.getInstance().addAll(getItems());
                        castItem(item);
                    }else if (menuItem.getItemId() == R.id.add_queue){
                        addToQueue(item);
                    }else if(menuItem.getItemId() == R.id.delete){
                        confirmDelete(item);
                    }
                    return  true;
                }
            });
            popupMenu.show();
            // Hides the play_on_phone entry of the shared pop_up menu, which search results do not
            // offer.
            popupMenu.getMenu().findItem(R.id.play_on_phone).setVisible(false);
        }
    };
    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  newViewHolder(parent, viewType);
    }

    @Override
    protected void fillItemView(ItemViewHolder viewHolder, int position) {
        MediaItem item =  (MediaItem) getItem(position);
        ImageLoader.with(context).load(MediaUri.from(item.getCover())).placeholder(R.drawable.place_holder).centerCrop().dontAnimate().into(viewHolder.getImageView(R.id.cover));
        viewHolder.getTextView(com.dalrarix.lib.R.id.title).setText(item.getTitle());
        // Every item is cast to AudioItem for its subtitle, so results must be audio items.
        viewHolder.getTextView(R.id.subtitle).setText(((AudioItem)item).getSubtitle());
        // The tag holds the plain position because this adapter has no header row.
        viewHolder.getImageView(R.id.more).setTag(position);
        viewHolder.getImageView(R.id.more).setOnClickListener(moreClickListener);
    }


    /**
     * Returns without a dialog when the Context is not a SearchActivity or the activity is
     * finishing or destroyed, since a dialog cannot be shown on a window that is going away.
     */
    private void confirmDelete(final MediaItem item) {
        if(!(context instanceof SearchActivity)
                || ((SearchActivity)context).isFinishing()
                || ((SearchActivity)context).isDestroyed()){
            return;
        }

        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is deleted only after the user confirms; cancel just closes the
                        // dialog.
                        if (context instanceof SearchActivity) {
                            ((SearchActivity)context).deleteItem(item);
                        }
                    }
                }).
                setNegativeButton(R.string.cancel, null)
                .show();

    }

    private void addToQueue(final MediaItem item)
    {
        // If the cast session is idle the item is queued and cast at once; otherwise it is
        // appended and a toast confirms it.
        if (CastManager.getInstance().isIdle()) {
            CastManager.getInstance().addToQueue(item);
            castItem(item);
        } else {
            CastManager.getInstance().addToQueue(item);
            Toaster.showToast(R.string.added_to_queue);
        }
    }

    private void castItem(final MediaItem item)
    {

        if(context instanceof SearchActivity){
            ((SearchActivity) context).castItem(item);
        }
    }


    /**
     * Ignores viewType: every row uses the audio row layout, inflated with the stored Context.
     */
    public ItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.audio_frag_item,
                parent, false));
    }


}
