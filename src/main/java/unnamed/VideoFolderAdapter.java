/*
 * Lists video folders after a fixed first row for recently added videos, whose count comes from
 * setRecentCount rather than from the list. Position 0 has no folder, so getItem and getFolder
 * return null there and map position n to list index n-1. When the list is empty, no rows appear
 * at all, not even the recent row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torsavia.cast.xcast.MyApplication;
import com.torsavia.cast.xcast.R;

public class VideoFolderAdapter extends BaseItemAdapter {

    protected int recentCount;

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VideoFolder getFolder(int position) {
        return position == 0 ? null : (VideoFolder) super.getItem(position - 1);
    }

    public void setRecentCount(int recentCount) {
        this.recentCount = recentCount;
    }

    @Override
    protected void fillItemView(ItemViewHolder holder, int position) {
        if (position == 0) {
            holder.getTextView(R.id.name).setText(MyApplication.getInstance().getString(R.string.recent_added));
            holder.getTextView(R.id.num).setText("" + recentCount);
        } else {
            holder.getTextView(R.id.name).setText(getFolder(position).getName());
            // Folder rows show how many videos the folder holds; position 2, for example, shows
            // the count for the folder at list index 1.
            holder.getTextView(R.id.num).setText("" + getFolder(position).getVideos().size());
        }
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // the first row is the "recently added" entry
        return itemsSize() == 0 ? 0 : itemsSize() + 1;
    }
}
