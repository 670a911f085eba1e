package unnamed;

import java.util.Locale;

/** A video file; filled through its setters, so it answers the item getters from its own fields. */
public class VideoFileItem extends MediaItem {
    private String title;
    private String path;
    private String mimeType;
    private String extraInfo;
    private long duration;
    private int width;
    private int height;
    private long dateAdded;

    public VideoFileItem() {
        // The base values stay null; the title, URL and MIME getters are overridden to read this
        // class's own fields.
        super(TYPE_VIDEO, null, null, null, null);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getUrl() {
        // The file path doubles as the item's URL.
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** When the phone got the file, in milliseconds. */
    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /** The file's extension, e.g. "mp4", else the MIME subtype. */
    public String getFormat() {
        // "/v/clip.MKV" gives "mkv". In "/v.d/clip" the dot lies before the last slash, so the
        // MIME type decides: "video/mp4" gives "mp4". Neither gives "".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && dot > path.lastIndexOf('/')) {
            return path.substring(dot + 1).toLowerCase(Locale.US);
        }
        return mimeType != null && mimeType.contains("/") ? mimeType.split("/")[1] : "";
    }

    /** The quality name of the picture's short side: 4K, 1080P, 720P, 480P or SD. */
    public String getQuality() {
        // The short side keeps portrait and landscape alike: 1080x1920 gives 1080P, and unset 0x0
        // gives SD.
        int side = Math.min(width, height);
        if (side >= 2160) return "4K";
        if (side >= 1080) return "1080P";
        if (side >= 720) return "720P";
        if (side >= 480) return "480P";
        return "SD";
    }
}
