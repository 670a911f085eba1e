package unnamed;

/** A media resource found on a page: what the browser's found-media menu lists and casts. */
public class HistoryRecord extends MediaItem {
    /**
     * type is MediaItem.TYPE_AUDIO or TYPE_VIDEO, as HistoryManager picks it from the MIME type.
     */
    public HistoryRecord(int type, String url, String mimeType, String title) {
        super(type, url, mimeType, title, null);
    }
}
