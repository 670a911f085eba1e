/*
 * Adds one optional header view to the media-item adapter; each subclass decides how it shifts row
 * positions.
 */
package unnamed;

import android.view.View;

public abstract class HeaderVideoAdapter extends BaseItemAdapter<MediaItem> {
    private View headerView;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getHeaderView() {
        return headerView;
    }
}
