package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Sends the user to this app's page in the store to leave a review. */
public class ReviewHelper {

    public static void openReview(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /** Opens a package's page in the store app, or in a browser when there is no store app. */
    public static void openStorePage(Context context, String packageName) {
        // The market scheme is handled by a store app. If none is installed, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: open the same page in a browser.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // The intent keeps its flags; only the address changes.
            context.startActivity(intent);
        }
    }
}
