package unnamed;

import com.torsavia.cast.xcast.player.PlayState;
import com.torsavia.cast.xcast.player.PlayerManager;

import java.util.List;

/**
 * The cast queue and what plays from it: a video that starts casting (from a list or the browser)
 * is recorded as recent, and when the playing item completes the next queued item plays.
 */
public class CastManager implements PlaybackListener {
    /**
     * The playback listener is added only when the instance is created, so it is registered once.
     */
    private static CastManager instance;
    private final MediaList queue = new MediaList();
    /**
     * Compared by identity, so repeated progress reports of the same player item record it once.
     */
    private com.torsavia.cast.xcast.player.MediaItem recorded;
    /** The queue entry played last; -1 before the queue plays. */
    private int playing = -1;

    public static CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
            PlayerManager.getInstance().addPlaybackListener(instance);
        }
        return instance;
    }

    public void clearQueue() {
        queue.clear();
        // With no entry playing, nextItem looks the played URL up in the queue.
        playing = -1;
    }

    public void addAll(List<? extends MediaItem> items) {
        if (items != null) queue.addAll(items);
    }

    public void addToQueue(MediaItem item) {
        queue.add(item);
    }

    /** Stops what plays on the device. */
    public void stop() {
        if (isCasting()) {
            PlayerManager.getInstance().stop(null);
            // Set here so isIdle reports idle at once.
            PlayerManager.getInstance().setPlayState(PlayState.STOPPED);
        }
    }

    /** A device is connected. */
    public boolean isCasting() {
        return PlayerManager.getInstance().isConnected();
    }

    /** Nothing is playing on a device. */
    public boolean isIdle() {
        return !isCasting() || PlayerManager.getInstance().getPlayState() == PlayState.STOPPED;
    }

    /** The device reports progress once an item plays: a video that started is recorded. */
    @Override
    public void onProgress(long position) {
        com.torsavia.cast.xcast.player.MediaItem current = PlayerManager.getInstance().getCurrentItem();
        // Only this package's video items are recorded; other player items never are.
        if (current != recorded && current instanceof MediaItem && current.getType() == MediaItem.TYPE_VIDEO) {
            recorded = current;
            new RecentVideoStore().add((MediaItem) current);
        }
    }

    @Override
    public void onComplete() {
        MediaItem next = nextItem();
        if (next != null) PlayerManager.getInstance().play(next, null);
    }

    /**
     * The entry queued after the one the device played: the queue's own entry, else the first
     * entry of the played URL (a list's or the browser's cast); the first queued when that one is
     * not queued. Each entry plays once and the queue ends after its last.
     */
    private MediaItem nextItem() {
        // The device must have a current item when playback completes, or this throws
        // NullPointerException.
        String played = PlayerManager.getInstance().getCurrentItem().getUrl();
        // The kept index is trusted only while it still names the played URL. Example: queue A, B,
        // C and B cast from the browser: B is found at 1 and C plays next. If the URL is not
        // queued, the index stays -1 and the first entry plays.
        if (playing < 0 || playing >= queue.size() || !played.equals(queue.get(playing).getUrl())) {
            playing = -1;
            ItemIterator iterator = new ItemIterator(queue);
            // Stops at the first match, so a URL queued twice resolves to its earliest entry.
            for (int i = 0; playing < 0 && iterator.hasNext(); i++) {
                if (played.equals(iterator.next().getUrl())) playing = i;
            }
        }
        playing++;
        // Past the last entry there is nothing to play, and the queue ends.
        return playing < queue.size() ? queue.get(playing) : null;
    }
}
