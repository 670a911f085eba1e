/*
 * Shows the default home items as cells with an icon and a title. The list is filled once, in the
 * constructor, from HomeItem.getDefaultItems.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalrarix.lib.R;

public class WebTabAdapter extends BaseItemAdapter {
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	public WebTabAdapter() {
		setItems(HomeItem.getDefaultItems());
	}

	@Override
	protected void fillItemView(ItemViewHolder holder, int position) {
		// Every item is assumed to be a HomeItem.HomeItemData; any other item type throws
		// ClassCastException here.
		HomeItem.HomeItemData item = (HomeItem.HomeItemData) getItem(position);

		holder.getTextView(R.id.title).setText(item.title);
		holder.getImageView(R.id.icon).setImageResource(item.iconRes);
	}

	public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
		// The layout comes from the app's R, while the view ids used in fillItemView come from the
		// library R imported above.
		return new ItemViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(com.torsavia.cast.xcast.R.layout.web_tab_item, parent, false));
	}
}
