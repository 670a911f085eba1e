package unnamed;

import android.net.Uri;

/** Picks, from the resources a page loads, the URLs worth a media lookup. */
public class ResourceFetcher {
    private static final String[] SKIPPED = {".js", ".css", ".png", ".jpg", ".jpeg", ".gif", ".webp", ".svg",
            ".ico", ".woff", ".woff2", ".ttf", ".json", ".html", ".htm", ".php"};

    public interface FetchCallback {
        void onUrlFound(String url);
    }

    /** Reports url unless it is not on the web or names a page part (script, style, image, font). */
    public void fetch(String url, FetchCallback callback) {
        // A null url or callback does nothing. The http prefix lets both http and https through.
        if (url == null || callback == null || !url.startsWith("http")) {
            return;
        }
        String path = Uri.parse(url).getPath();
        // Lower-casing lets .JPG match too. The query is not part of the path, so a.js?v=2 is
        // still skipped.
        path = path == null ? "" : path.toLowerCase();
        for (String suffix : SKIPPED) {
            if (path.endsWith(suffix)) {
                return;
            }
        }
        callback.onUrlFound(url);
    }
}
