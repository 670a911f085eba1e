/*
 * Receives loaded media items in one list, which SearchHelper checks for null.
 */
package unnamed;

import java.util.ArrayList;

public interface MediaListCallback {
    void onItemsLoaded(ArrayList<MediaItem> mediaItems);
}
