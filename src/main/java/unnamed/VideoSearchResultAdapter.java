/*
 * Shows video search results as rows with thumbnail, title, duration, format and resolution. There
 * is no header, so adapter positions equal list indexes. Each row's more button carries its
 * position as a tag, and one shared popup listener uses it to queue, play on the phone, cast the
 * whole list, or delete. Casting and deletion act only when the context is a SearchActivity; with
 * any other context, cast_to still rebuilds the queue but nothing is cast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.SearchActivity;

import java.io.File;

public class VideoSearchResultAdapter extends BaseItemAdapter {
    private Context context;
    public VideoSearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        final MediaItem item = (MediaItem) getItem(position);
        // The thumbnail is loaded from the item's path as a file URI and cropped to fill the cover
        // view.
        ImageLoader.with(context).load(Uri.fromFile(new File(item.getPath()))).placeholder(R.drawable.place_holder).dontAnimate().centerCrop().into(holder.getImageView(R.id.cover));

        holder.getTextView(com.dalrarix.lib.R.id.title).setText(item.getTitle());
        TextView tvDuration = holder.getTextView(R.id.duration);
        VideoFileItem videoFileItem = (VideoFileItem) item;
        tvDuration.setText(TimeFormat.formatDuration(videoFileItem.getDuration()));
        holder.getTextView(R.id.resolution).setText(videoFileItem.getFormat() + " " +videoFileItem.getWidth() + "x" + videoFileItem.getHeight());
        // Without a header, the tag is the adapter position, which is also the list index.
        holder.getImageView(R.id.more).setTag(position);
        holder.getImageView(R.id.more).setOnClickListener(moreClickListener);
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            final MediaItem item = (MediaItem) getItem((Integer) tag);
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            popupMenu.inflate(R.menu.pop_up);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.add_queue) {
                        addToQueue(item);
                    } else if (menuItem.getItemId() == R.id.play_on_phone) {
                        MediaUri.playOnPhone(getItems(), (Integer) tag, context);
                    } else if (menuItem.getItemId() == R.id.cast_to) {
                        CastManager.getInstance().clearQueue();
                        // Casting replaces the queue with every result before the chosen item is
                        // cast.
                        CastManager.getInstance().addAll(getItems());
                        playOnCast(item);
                    } else if (menuItem.getItemId() == R.id.delete) {
                        showDeleteDialog(item);
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    };

    private void showDeleteDialog(final MediaItem item) {
        // The dialog is skipped unless the context is a SearchActivity that is still alive, since
        // both the dialog's window and the delete action depend on it.
        if (!(context instanceof SearchActivity) || ((SearchActivity) context).isFinishing() || ((SearchActivity) context).isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal is left to the activity and happens only after the user
                        // confirms.
                        if (context instanceof SearchActivity) {
                            ((SearchActivity) context).deleteItem(item);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void addToQueue(MediaItem item) {
        // Both branches queue the item. While casting, it is also cast at once; otherwise a toast
        // confirms the queueing.
        if (CastManager.getInstance().isCasting()) {
            CastManager.getInstance().addToQueue(item);
            playOnCast(item);
        } else {
            CastManager.getInstance().addToQueue(item);
            Toaster.showToast(R.string.added_to_queue);
        }
    }

    private void playOnCast(MediaItem item) {
        // With any other context type, the cast request is ignored.
        if ((context instanceof SearchActivity)) {
            ((SearchActivity) context).castItem(item);
        }
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not read.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_photo_list_item, parent, false));
    }
}
