/*
 * Lists recently played videos grouped by day. The flat item list mixes Long day markers, rendered
 * as date headers, with Record rows, and getItemViewType tells them apart by type: 1 for a Long, 0
 * for anything else. A map from day start to that day's records, passed in through
 * setGroupedItems, is kept in step when a record is removed, so a day with no records left also
 * loses its header. Each record row opens a menu to remove it from history, delete its file, or
 * add it to the cast queue.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.cast.xcast.MyApplication;
import com.torsavia.cast.xcast.PremiumActivity;
import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.RecentVideoActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class RecentVideoAdapter extends BaseItemAdapter {
    private RecentVideoActivity activity;
    private Locale locale;
    /**
     * Keys are start-of-day values from DayUtils.startOfDay, because removeItem looks buckets up
     * that way.
     */
    private Map<Long, ArrayList<RecentVideoStore.Record>> groupedItems;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RecentVideoAdapter(RecentVideoActivity activity) {
        this.activity = activity;
        // The locale is resolved once here and reused to format every date header.
        locale = TimeFormat.getLocale(activity, MyApplication.getInstance().getLanguage());
    }

    public void setGroupedItems(Map<Long, ArrayList<RecentVideoStore.Record>> groupedItems) {
        this.groupedItems = groupedItems;
    }

    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        Object item = getItem(position);

        if (item instanceof Long) {
            String preString = "";
            long currentTime = System.currentTimeMillis();
            Long time = (Long) item;
            // A marker on the current day gets a "today" prefix, and one on the day 24 hours
            // earlier gets "yesterday". Any other day shows only the medium-style date.
            if (DayUtils.isSameDay(currentTime, time)) {
                preString = activity.getString(R.string.today) + " - ";

            } else if (DayUtils.isSameDay(System.currentTimeMillis() - 24 * 60 * 60 * 1000, time)) {
                preString = activity.getString(R.string.yesterday) + " - ";

            }
            String timeText = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new Date(time));
            holder.getTextView(com.dalrarix.lib.R.id.time).setText(preString + timeText);
        } else {
            final RecentVideoStore.Record record = (RecentVideoStore.Record) item;
            ImageLoader.with(activity).load(record.path)
                    .transforms(new ImageTransformation[]{new RoundedCornerTransform(activity, DisplayUtils.dpToPx(activity, 2.0F), 0)})
                    .placeholder(R.drawable.web_video_place_holder_recent)
                    .dontAnimate()
                    .into(holder.getImageView(R.id.cover));
            holder.getTextView(com.dalrarix.lib.R.id.title).setText(record.title);
            String format = "";
            // The HLS playlist MIME type is labelled m3u8. Other types show their subtype, so
            // "video/mp4" shows "mp4". A null type, or one without a slash, shows nothing.
            if ("application/x-mpegurl".equals(record.mimeType)) {
                // m3u8
                format = "m3u8";
            }  else if (record.mimeType != null && record.mimeType.contains("/")) {
                format = record.mimeType.split("/")[1];
            }
            holder.getTextView(R.id.extra_info).setText(TimeFormat.formatDuration(record.duration) + "   " + format + "  " + (record.extraInfo == null ? "" : record.extraInfo));
            // A path starting with "/" counts as a local file and any other path as a web source.
            // The same test decides whether the add-to-queue menu entry is visible.
            holder.getImageView(R.id.hint_icon).setImageResource(record.path != null && record.path.startsWith("/") ? R.drawable.ic_icon_local : R.drawable.ic_icon_web_white);
            holder.getView(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, record);
                }
            });
        }
    }

    private void showPopupMenu(View view, final RecentVideoStore.Record record) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.recent_video_more, popupMenu.getMenu());
        popupMenu.show();
        MenuItem addToQueueItem = popupMenu.getMenu().findItem(R.id.add_to_queue);
        if (addToQueueItem != null) {
            addToQueueItem.setVisible(record.path != null && record.path.startsWith("/"));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.clear_history) {
                    removeItem(record);
                    return true;
                } else if (item.getItemId() == R.id.delete) {
                    confirmDeleteFile(record);
                    return true;
                } else if (PurchaseEntitlements.hasRemoveAdOrRecent() || DayUtils.isSameDay(System.currentTimeMillis(), record.time)) {
                    if (item.getItemId() == R.id.add_to_queue) {
                        addToQueue(record);
                    }
                    return true;
                } else {
                    PremiumActivity.start(activity);
                    return false;
                }
            }
        });
    }

    private void addToQueue(RecentVideoStore.Record record) {
        VideoFileItem item = new VideoFileItem();
        item.setTitle(record.title);
        item.setPath(record.path);
        item.setMimeType(record.mimeType);
        item.setExtraInfo(record.extraInfo);
        item.setDuration(record.duration);
        // While casting, the item is handed to the activity to cast at once; otherwise it is added
        // to the queue and a toast confirms it.
        if (CastManager.getInstance().isCasting()) {
            if (activity != null) {
                activity.castItem(item);
            }
        } else {
            CastManager.getInstance().addToQueue(item);
            Toaster.showToast(R.string.added_to_queue);
        }
    }

    public void removeItem(RecentVideoStore.Record record) {
        // The record is removed from the flat list first, then from its day bucket. If the bucket
        // becomes empty, the matching day marker is removed as well, so no header is left without
        // rows. Persistence and the activity callback run only after the adapter refresh.
        ArrayList<Object> items = getItems();
        items.remove(record);
        if (groupedItems != null && record != null) {
            // The record's time is normalised to the start of its day so it matches a map key; a
            // bucket must exist for that key.
            Long key = DayUtils.startOfDay(record.time);
            ArrayList<RecentVideoStore.Record> subItems = groupedItems.get(key);
            subItems.remove(record);
            if (subItems.isEmpty()) {
                // 移除时间栏
                groupedItems.remove(key);

                for (int i = 0; i < items.size(); i++) {
                    Object subItem = items.get(i);
                    if (subItem instanceof Long) {
                        // Comparing with longValue avoids comparing Long object identity. The loop
                        // stops at the first match, so only one header is removed.
                        if (((Long) subItem).longValue() == key.longValue()) {
                            items.remove(subItem);
                            break;
                        }

                    }
                }
            }
        }
        notifyDataSetChanged();
        new RecentVideoStore().delete(record);
        if (activity != null) {
            activity.onHistoryChanged();
        }
    }

    private void confirmDeleteFile(RecentVideoStore.Record record) {
        showDeleteDialog(new File(record.path));
    }

    public void showDeleteDialog(final File file) {
        // No dialog is built once the activity is finishing or destroyed, because it would have no
        // live window to attach to.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_msg)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getFileDeleter().deleteFile(file);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // View type 1 means a day header, since getItemViewType returns 1 for Long items.
        if (viewType == 1) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_time_item, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_item, parent, false));
        }
    }



    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Long) {
            return 1;
        } else {
            return 0;
        }
    }
}
