/*
 * Binds audio media items into a RecyclerView list, with an optional header view at position zero,
 * and gives each row's overflow button a popup menu to cast, queue or delete the item. Because the
 * header takes one adapter slot, item positions shift down by one when a header is set. The
 * shifted index is stored as the overflow button's tag, so the menu handler can fetch the item
 * directly. Casting and deletion go to the VideoActionCallback given at construction, while queue
 * state lives in the CastManager singleton.
 */
package unnamed;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.cast.xcast.R;
import com.mopub.common.util.Views;

import java.io.File;

public class AudioListAdapter extends BaseItemAdapter {

    private VideoActionCallback listener;
    private View headerView;

    /**
     * Reads the item index from the button tag set in fillItemView and ignores a button with no
     * tag. "Cast to" replaces the whole cast queue with every item of this list before casting the
     * chosen one, while "add to queue" appends only that item.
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
                        Analytics.logEvent("audio_list", "more", "cast_to");
                        CastManager.getInstance().clearQueue();
                        CastManager.getInstance().addAll(getItems());
                        castItem(item, true);
                    }else if (menuItem.getItemId() == R.id.add_queue){
                        Analytics.logEvent("audio_list", "more", "add_to_queue");
                        enqueue(item, false);
                    }else if(menuItem.getItemId() == R.id.delete){
                        listener.deleteFile(new File(item.getPath()));
                    }

                    return  true;
                }
            });
            popupMenu.show();
            // Hides the play_on_phone entry of the shared pop_up menu, which this list does not
            // offer.
            popupMenu.getMenu().findItem(R.id.play_on_phone).setVisible(false);
        }
    };

    public void setHeaderView(View view){
        headerView = view;
    }

    public AudioListAdapter(VideoActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    protected void fillItemView(ItemViewHolder viewHolder, int position) {
        // Type 1 rows are items, so with a header adapter position 3 maps to item index 2, and
        // that same shifted index goes into the more button's tag.
        if(getItemViewType(position) == 1){
            final MediaItem item =  (MediaItem) getItem(headerView == null ?
                    position : position - 1);
            ImageLoader.with(listener).load(MediaUri.from(item.getCover())).placeholder(R.drawable.place_holder).centerCrop().dontAnimate().into(viewHolder.getImageView(R.id.cover));
            viewHolder.getTextView(com.dalrarix.lib.R.id.title).setText(item.getTitle());
            viewHolder.getTextView(R.id.subtitle).setText(((AudioItem)item).getSubtitle());
            viewHolder.getImageView(R.id.more).setTag(headerView == null ? position: (position - 1));
            viewHolder.getImageView(R.id.more).setOnClickListener(moreClickListener);

        }else if(getItemViewType(position) == 0){
            // Moves the single header view into whichever holder now shows position zero. It is
            // detached from its old parent first, since a view can have only one parent, and the
            // move is skipped when it already sits here.
            if(headerView != null && headerView.getParent() != viewHolder.itemView){
                Views.removeFromParent(headerView);
                ((ViewGroup)viewHolder.itemView).removeAllViews();
                ((ViewGroup)viewHolder.itemView).addView(headerView);
            }
        }

    }


    /**
     * When the cast session is idle the item is queued and cast at once; otherwise it is only
     * appended and a toast tells the user.
     */
    private void enqueue(MediaItem item, boolean start){
            if (CastManager.getInstance().isIdle()) {
                CastManager.getInstance().addToQueue(item);
                castItem(item, start);
            } else {
                CastManager.getInstance().addToQueue(item);
                Toaster.showToast(R.string.added_to_queue);
            }

    }

    /**
     * Returns quietly when no callback was given at construction.
     */
    private void castItem(MediaItem item, boolean start){
         if(listener == null){
             return;
         }
         listener.castItem(item);
    }

    /**
     * View type 0 gets the container layout that hosts the header; every other type gets the audio
     * row layout.
     */
    public ItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0){
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_list_ad_container, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_frag_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // The header adds one row, so 5 items give a count of 6.
        return headerView == null  ? super.getItemCount(): 1 + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0 && headerView != null){
            return 0;
        }
        return 1;
    }
}
