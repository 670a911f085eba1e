package unnamed;

/** A song of the phone; its subtitle is the artist line. */
public class AudioItem extends MediaItem {
    private final String subtitle;

    public AudioItem(String path, String mimeType, String title, String cover, String subtitle) {
        // The type is always TYPE_AUDIO; the subtitle is kept only in this class.
        super(TYPE_AUDIO, path, mimeType, title, cover);
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
