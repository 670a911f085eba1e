/*
 * Callback that receives a list of found files in one call.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public interface FileListCallback {
    void onFilesFound(ArrayList<File> files);
}
