/*
 * Singleton that classifies URLs on the TaskExecutor. query captures the current generation and
 * posts a task; cancel bumps the generation and empties the found list, so tasks posted before a
 * cancel return without answering. Each answering task adds its record if the URL is new, then
 * hands its callback a copy of everything found so far.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decides whether a URL is a media resource, by the type its path names. The answer comes on the
 * main thread with every media found since the last cancel(); cancel() drops the answers not yet
 * given.
 */
public class HistoryManager {
    private static final HistoryManager INSTANCE = new HistoryManager();
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // Pairs of file extension and MIME type; the loop below maps each even entry to the entry
        // after it.
        String[] types = {"mp4", "video/mp4", "m4v", "video/mp4", "webm", "video/webm", "mkv", "video/x-matroska",
                "mov", "video/quicktime", "3gp", "video/3gpp", "flv", "video/x-flv", "m3u8", "application/x-mpegurl",
                "mpd", "application/dash+xml", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac",
                "ogg", "audio/ogg", "wav", "audio/wav", "flac", "audio/flac"};
        for (int i = 0; i < types.length; i += 2) {
            TYPES.put(types[i], types[i + 1]);
        }
    }

    public static class HistoryQuery {
        private final String url;
        private final String title;

        public HistoryQuery(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    /** A query on its way; its answer goes to the callback set on it. */
    public static class Request {
        private ResultCallback callback;

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }
    }

    private final Vector<HistoryRecord> found = new Vector<>();
    private int generation;

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    public Request query(final HistoryQuery query) {
        final Request request = new Request();
        final int queryGeneration = generation;
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the task runs, so one set after that point never hears
                // of this query.
                if (queryGeneration != generation || request.callback == null) {
                    return;
                }
                HistoryRecord record = toRecord(query);
                if (record == null) {
                    request.callback.onResult(ResultCallback.ResultStatus.FAIL, null);
                    return;
                }
                boolean known = false;
                for (HistoryRecord item : found) {
                    known |= item.getUrl().equals(record.getUrl());
                }
                if (!known) {
                    found.add(record);
                }
                // Listeners get a copy, so later additions don't change a list they already hold.
                request.callback.onResult(ResultCallback.ResultStatus.SUCCESS, new Vector<>(found));
            }
        });
        return request;
    }

    public void cancel() {
        generation++;
        found.clear();
    }

    private static HistoryRecord toRecord(HistoryQuery query) {
        String path = query.url == null ? null : Uri.parse(query.url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A missing or unlisted extension gives null, which query reports as FAIL.
        String mimeType = dot < 0 ? null : TYPES.get(path.substring(dot + 1).toLowerCase());
        if (mimeType == null) {
            return null;
        }
        // Without a page title, the file name, such as "clip.MP4", becomes the title.
        String title = query.title == null || query.title.isEmpty() ? path : query.title;
        // Audio MIME types make an audio item; every other listed type, including the m3u8 and mpd
        // playlists, counts as video.
        return new HistoryRecord(mimeType.startsWith("audio") ? MediaItem.TYPE_AUDIO : MediaItem.TYPE_VIDEO,
                query.url, mimeType, title);
    }
}
