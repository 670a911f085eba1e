/*
 * Lists video files, optionally after a header view that is moved into row 0 (view type 0); every
 * other row has type 1. With a header, adapter position p shows list item p-1. Each row's more
 * button is tagged with its list index, and the shared popup listener uses that index to look up
 * the item. The popup can queue the item, play the list on the phone from that index, cast the
 * whole list, or ask the callback to delete the file.
 */
package unnamed;

import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.cast.xcast.R;
import com.mopub.common.util.Views;

import java.io.File;

public class VideoFragmentAdapter extends HeaderVideoAdapter {

    /**
     * One listener instance serves every row, so it depends on fillItemView tagging each button
     * with a list index, not an adapter position.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            final MediaItem item = getItem((Integer) tag);
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            popupMenu.inflate(R.menu.pop_up);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.add_queue) {
                        Analytics.logEvent("video_list", "more", "add_to_queue");
                        addToQueue(item, false);
                    } else if (menuItem.getItemId() == R.id.play_on_phone) {
                        Analytics.logEvent("video_list", "more", "play_on_phone");
                        // Because the tag is a list index, phone playback of the full list starts
                        // at the clicked item.
                        MediaUri.playOnPhone(getItems(), (Integer) tag, listener.getActivity());
                    } else if (menuItem.getItemId() == R.id.cast_to) {
                        Analytics.logEvent("video_list", "more", "cast_to");
                        // Casting replaces the whole queue with the current list before the chosen
                        // item is cast.
                        CastManager.getInstance().clearQueue();
                        CastManager.getInstance().addAll(getItems());
                        notifyListener(item, true);
                    } else if (menuItem.getItemId() == R.id.delete) {
                        listener.deleteFile(new File(item.getPath()));
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    };

    private VideoActionCallback listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VideoFragmentAdapter(VideoActionCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            MediaItem item = getItem(getHeaderView() == null ? position : position - 1);
            ImageLoader.with(listener).load(Uri.fromFile(new File(item.getPath())))
                    .placeholder(R.drawable.place_holder)
                    .dontAnimate()
                    .centerCrop()
                    .into(holder.getImageView(R.id.cover));

            holder.getTextView(com.dalrarix.lib.R.id.title).setText(item.getTitle());
            holder.getTextView(R.id.duration).setText(TimeFormat.formatDuration(((VideoFileItem) item).getDuration()));

            holder.getImageView(R.id.more).setTag(getHeaderView() != null ? position - 1 : position);
            holder.getImageView(R.id.more).setOnClickListener(moreClickListener);
        } else if (getItemViewType(position) == 0 && getHeaderView() != null
                && getHeaderView().getParent() != holder.itemView) {

            // The header is reattached only when it is not already a child of this holder. It is
            // first detached from any previous parent, because a view can have only one parent.
            // The container is then cleared so the header is its only child.
            Views.removeFromParent(getHeaderView());

            ((ViewGroup) holder.itemView).removeAllViews();
            ((ViewGroup) holder.itemView).addView(getHeaderView());
        }
    }

    private void addToQueue(MediaItem item, boolean needVip) {
        // Both branches add the item to the queue. While casting, the callback is also asked to
        // cast it; otherwise a toast confirms the queueing.
        if (CastManager.getInstance().isCasting()) {
            CastManager.getInstance().addToQueue(item);
            notifyListener(item, needVip);
        } else {
            CastManager.getInstance().addToQueue(item);
            Toaster.showToast(R.string.added_to_queue);
        }
    }

    private void notifyListener(MediaItem item, boolean auto) {
        if (listener == null) return;
        listener.castItem(item);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type 0 holders are empty containers that receive the header view during binding.
        if (viewType == 0) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_list_ad_container, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_frag_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // the header view takes an extra row
        return getHeaderView() == null ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderView() == null) {
            return 1;
        } else {
            return position == 0 ? 0 : 1;
        }
    }
}
