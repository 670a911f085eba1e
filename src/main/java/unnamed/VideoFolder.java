package unnamed;

import java.util.ArrayList;

/** A folder of the phone with the videos it holds. */
public class VideoFolder {
    private final String name;
    private final ArrayList<MediaItem> videos = new ArrayList<>();

    public VideoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list is returned, so callers fill the folder by adding to it.
     */
    public ArrayList<MediaItem> getVideos() {
        return videos;
    }
}
