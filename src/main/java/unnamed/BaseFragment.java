package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** A fragment that can tell whether it may still touch its activity. */
public class BaseFragment extends Fragment {

    /** Added, with an activity that is not finishing. */
    public boolean isAlive() {
        // getActivity is null before attach and after detach, so it is checked before isFinishing.
        FragmentActivity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing();
    }
}
