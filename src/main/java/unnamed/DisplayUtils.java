/*
 * Pixel helpers that read sizes from the resources' display metrics.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

/** Screen sizes and dp conversion. */
public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // A zero id means the system has no such dimen, so the height is 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
