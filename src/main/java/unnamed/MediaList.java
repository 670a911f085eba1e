package unnamed;

import java.util.ArrayList;

/** A list of media items: the cast queue, walked by ItemIterator. */
public class MediaList extends ArrayList<MediaItem> {
}
