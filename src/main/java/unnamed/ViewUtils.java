package unnamed;

import android.view.View;

/** Small view helpers. */
public class ViewUtils {
    /** Sets the visibility of a view that may be missing from a layout. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
