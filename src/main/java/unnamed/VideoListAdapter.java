/*
 * Lists video files in a RecyclerView, with an optional header slot at position 0 holding an ad
 * view and an overflow menu on each row for queueing, playing on the phone, casting or deleting.
 * When a header view exists, every position shifts by one. getItemCount adds one, getItemViewType
 * returns 0 at position 0, and fillItemView subtracts one before reading an item. The menu
 * listener reads the item index from the tag set in fillItemView and routes the chosen action to
 * CastManager or to the VideoActionCallback given to the constructor.
 */
package unnamed;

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

public class VideoListAdapter extends HeaderVideoAdapter {

	private VideoActionCallback videoListener;
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	public VideoListAdapter(VideoActionCallback listener) {
		videoListener = listener;
	}

	@Override
	protected void fillItemView(ItemViewHolder holder, int position) {
		// Type 1 rows are expected to hold VideoFileItem instances; any other MediaItem here
		// throws ClassCastException at the cast below.
		if (getItemViewType(position) == 1) {
			MediaItem item = getItem(getHeaderView() == null? position : position - 1);
			holder.getTextView(com.dalrarix.lib.R.id.title).setText(item.getTitle());
			TextView durationV = holder.getTextView(R.id.duration);
			VideoFileItem videoItem = (VideoFileItem) item;
			durationV.setText(TimeFormat.formatDuration(videoItem.getDuration()));

			holder.getTextView(R.id.resolution).setText(
					videoItem.getQuality() + " " + videoItem.getWidth() + "x" + videoItem.getHeight());
			// The tag stores the item index without the header offset, so the menu listener can
			// pass it straight to getItem and MediaUri.playOnPhone.
			holder.getImageView(R.id.more).setTag(getHeaderView() != null ? position - 1 : position);
			holder.getImageView(R.id.more).setOnClickListener(itemMenuListener);
		} else if (getItemViewType(position) == 0) {
			// 广告布局更新
			if (getHeaderView() != null && getHeaderView().getParent() != holder.itemView) {
				Views.removeFromParent(getHeaderView());
				((ViewGroup) holder.itemView).removeAllViews();
				((ViewGroup) holder.itemView).addView(getHeaderView());
			}
		}
	}

	/**
	 * One listener serves every row: the clicked view's tag holds the item's index in getItems(),
	 * so no listener is needed per row.
	 */
	private View.OnClickListener itemMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null) {
				return;
			}
			MediaItem item = getItem((Integer) tag);
			PopupMenu menu = new PopupMenu(v.getContext(), v);
			menu.inflate(R.menu.pop_up);
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					if (menuItem.getItemId() == R.id.add_queue) {// playlist
						Analytics.logEvent("video_list", "more", "add_to_queue");
						enqueueVideo(item, false);
					} else if (menuItem.getItemId() == R.id.play_on_phone) {
						Analytics.logEvent("video_list", "more", "play_on_phone");
						MediaUri.playOnPhone(getItems(), ((Integer) tag), videoListener.getActivity());
					} else if (menuItem.getItemId() == R.id.cast_to) {
						Analytics.logEvent("video_list", "more", "cast_to");
						// Casting from the menu replaces the queue. Playback stops, the queue is
						// cleared and refilled with every listed item, and then the chosen item is
						// sent.
						CastManager.getInstance().stop();
						CastManager.getInstance().clearQueue();
						CastManager.getInstance().addAll(getItems());
						dispatchVideo(item, true);
					} else if (menuItem.getItemId() == R.id.delete) {
						videoListener.deleteFile(new File(item.getPath()));
					}
					return true;
				}
			});
			menu.show();

		}
	};

	/**
	 * While a cast is running, the item is queued and also sent through the callback. Otherwise it
	 * is only queued, and a toast confirms this.
	 */
	private void enqueueVideo(MediaItem item, boolean showTips) {
		if (CastManager.getInstance().isCasting()) {
			CastManager.getInstance().addToQueue(item);
			dispatchVideo(item, showTips);
		} else {
			CastManager.getInstance().addToQueue(item);
			Toaster.showToast(R.string.added_to_queue);
		}
	}

	/**
	 * Hands the item to the callback for casting; without a callback nothing happens.
	 */
	private void dispatchVideo(MediaItem item, boolean showTips) {
		if (videoListener == null) {
			return;
		}

		videoListener.castItem(item);
	}

	public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.video_folder_list_ad_container, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.video_text_list_item, parent, false));
        }
	}

	/**
	 * Type 0 is the header (ad) row and type 1 a video row; createItemHolder inflates the matching
	 * layout for each.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0 && getHeaderView() != null) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getItemCount() {
		return getHeaderView() == null ? super.getItemCount() : super.getItemCount() + 1;
	}

}
