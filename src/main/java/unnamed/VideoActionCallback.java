package unnamed;

import android.app.Activity;

import java.io.File;

/** The screen hosting a media list: it casts the items and deletes their files. */
public interface VideoActionCallback {
    Activity getActivity();

    void castItem(MediaItem item);

    void deleteFile(File file);
}
