package unnamed;

/** A media file of the phone: its path is what gets played, its cover what lists show. */
public class MediaItem extends com.torsavia.cast.xcast.player.MediaItem {
    private final String cover;

    public MediaItem(int type, String path, String mimeType, String title, String cover) {
        super(type, path, mimeType, title);
        this.cover = cover;
    }

    /**
     * The path is stored as the base item's url, so getPath and getUrl always agree.
     */
    public String getPath() {
        return getUrl();
    }

    public String getCover() {
        return cover;
    }
}
