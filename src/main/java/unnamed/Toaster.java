/*
 * Shows short messages: toasts built on the application context from MyApplication, so no Activity
 * is needed, and long snackbars with one action, anchored to a view or to a fragment's view.
 */
package unnamed;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.torsavia.cast.xcast.MyApplication;

/** Short messages: toasts, and snackbars with one action. */
public class Toaster {
    public static void showToast(int resId) {
        Toast.makeText(MyApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(View view, int resId, String action, View.OnClickListener listener) {
        Snackbar.make(view, resId, Snackbar.LENGTH_LONG).setAction(action, listener).show();
    }

    public static void showFragmentSnackbar(Fragment fragment, int resId, String action, View.OnClickListener listener) {
        // getView is null before the fragment's view is created or after it is destroyed; then
        // nothing is shown.
        View view = fragment.getView();
        if (view != null) {
            showSnackbar(view, resId, action, listener);
        }
    }
}
