/*
 * Listener for playback position updates and for playback completion.
 */
package unnamed;

public interface PlaybackListener {
    void onProgress(long position);
    void onComplete();
}
