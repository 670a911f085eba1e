/*
 * Lists video files with thumbnail, duration, format and resolution, optionally after a header
 * view placed into row 0 (view type 0); all other rows have type 1. When a header is present,
 * every item row is one position ahead of its list index. That offset is removed before the index
 * is stored as the more button's tag. One shared popup listener reads the tag to queue the item,
 * play the list on the phone from there, cast the whole list, or ask the callback to delete the
 * file.
 */
package unnamed;

import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavia.cast.xcast.R;
import com.mopub.common.util.Views;

import java.io.File;

public class VideoPhotoAdapter extends HeaderVideoAdapter {

    /**
     * This single listener is attached to every row, so it relies on the tag being a list index
     * already corrected for the header.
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
                        // The tag is a list index, so phone playback of the full list begins at
                        // the tapped video.
                        MediaUri.playOnPhone(getItems(), (Integer) tag, listener.getActivity());
                        Analytics.logEvent("video_list", "more", "play_on_phone");
                    } else if (menuItem.getItemId() == R.id.cast_to) {
                        Analytics.logEvent("video_list", "more", "cast_to");
                        // Casting first replaces the queue with every listed item, then casts the
                        // chosen one.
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

    public VideoPhotoAdapter(VideoActionCallback listener) {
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
            TextView tvDuration = holder.getTextView(R.id.duration);
            VideoFileItem videoFileItem = (VideoFileItem) item;
            tvDuration.setText(TimeFormat.formatDuration(videoFileItem.getDuration()));
            // The resolution line reads as format, then width x height, for example "mp4
            // 1920x1080".
            holder.getTextView(R.id.resolution).setText(videoFileItem.getFormat() + " " + videoFileItem.getWidth() + "x" + videoFileItem.getHeight());
            // With a header, position 3 is tagged as list index 2; without one, the position is
            // used as it is.
            holder.getImageView(R.id.more).setTag(getHeaderView() != null ? position - 1 : position);
            holder.getImageView(R.id.more).setOnClickListener(moreClickListener);

        } else if (getItemViewType(position) == 0 && getHeaderView() != null && getHeaderView().getParent() != holder.itemView) {
            // The header moves here only if this holder does not already contain it. It is first
            // removed from any previous parent, because a view can belong to only one. The
            // container's old children are cleared so the header is its only child.
            Views.removeFromParent(getHeaderView());
            ((ViewGroup) holder.itemView).removeAllViews();
            ((ViewGroup) holder.itemView).addView(getHeaderView());
        }
    }


    private void addToQueue(MediaItem item, boolean needVip) {
        // The item is queued in both branches. While casting, the callback is also asked to cast
        // it; otherwise a toast confirms the queueing.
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
        // View type 0 gets an empty container that fillItemView fills with the header view.
        if (viewType == 0) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_list_ad_container, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_photo_list_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderView() == null) {
            return 1;
        } else {
            return position == 0 ? 0 : 1;
        }
    }

    @Override
    public int getItemCount() {
        // the header view takes an extra row
        return getHeaderView() == null ? super.getItemCount() : super.getItemCount() + 1;
    }
}
