package com.torsavia.cast.xcast.player;

import java.io.Serializable;

/**
 * Something that can be played on a device. The type is the intent's "playing_type" plus one:
 * video 1, audio 2, image 3 (an image gets the control screen's control fragment).
 */
public class MediaItem implements Serializable {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    /**
     * All fields are final, so an item never changes after construction.
     */
    private final int type;
    private final String url;
    private final String mimeType;
    private final String title;

    /**
     * The type is stored as given and not checked against the constants.
     */
    public MediaItem(int type, String url, String mimeType, String title) {
        this.type = type;
        this.url = url;
        this.mimeType = mimeType;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }
}
