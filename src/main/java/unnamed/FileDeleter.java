package unnamed;

import com.torsavia.cast.xcast.R;

import java.io.File;

/** Deletes a media file with its MediaStore rows and recent-video records, then tells the screen. */
public class FileDeleter {
    public interface Listener {
        void onFileDeleted(File file);
    }

    private final Listener listener;

    public FileDeleter(Listener listener) {
        this.listener = listener;
    }

    public void deleteFile(File file) {
        // A file already gone counts as deleted, so its records are still removed.
        if (!file.delete() && file.exists()) {
            Toaster.showToast(R.string.delete_failed);
            return;
        }
        MediaUri.removeFile(file.getPath());
        new RecentVideoStore().deleteByPath(file.getPath());
        // The listener must not be null.
        listener.onFileDeleted(file);
    }
}
