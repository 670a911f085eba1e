package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The cross-promotion list, shipped as data in assets/promote/recommend.json. Its icons and covers
 * are asset paths; they are copied into the app's files so the ad views can decode them as files.
 */
public class PromoteUtils {
    private static final String RECOMMEND_LIST = "promote/recommend.json";

    /** The list as JSON array text with file paths for app_icon and app_cover; "" when it cannot be read. */
    public static String getRecommendJson(Context context) {
        try {
            // The whole asset is read into memory and decoded as UTF-8 before parsing.
            JSONArray apps = new JSONArray(new String(read(context.getAssets().open(RECOMMEND_LIST)), "UTF-8"));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // A missing or empty entry stays empty instead of becoming a file path.
                app.put("app_icon", copyAsset(context, app.optString("app_icon", "")));
                app.put("app_cover", copyAsset(context, app.optString("app_cover", "")));
            }
            return apps.toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Any read or parse error gives an empty string, never partial JSON.
            return "";
        }
    }

    private static String copyAsset(Context context, String path) throws IOException {
        if (path.isEmpty()) {
            return path;
        }
        // The copy keeps the asset's relative path under the files folder, e.g. promote/a.png
        // becomes files/promote/a.png.
        File file = new File(context.getFilesDir(), path);
        // An existing copy is reused as it is, so a later asset under the same path is not copied
        // again.
        if (!file.exists()) {
            // Creates the subfolders of the path on the first copy.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(read(context.getAssets().open(path)));
            }
        }
        return file.getAbsolutePath();
    }

    private static byte[] read(InputStream in) throws IOException {
        // Closes the stream it was given, even when reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
