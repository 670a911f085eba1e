/*
 * Classifies a URL as pointing straight at media by the extension at the end of its path, checked
 * case-insensitively against a fixed set of video, audio and image extensions.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UrlUtils {
    private static final Set<String> MEDIA_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "mkv", "webm", "avi", "mov", "3gp", "flv", "ts", "wmv",
            "mp3", "m4a", "aac", "wav", "ogg", "flac",
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));

    /** Whether the URL points straight at a media file, by the extension of its path. */
    public static boolean isMediaUrl(String url) {
        if (url == null) return false;
        // Query and fragment are cut first, so "a.mp4?x=1" is judged as "a.mp4".
        String path = url.split("[?#]", 2)[0];
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) return false;
        return MEDIA_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
