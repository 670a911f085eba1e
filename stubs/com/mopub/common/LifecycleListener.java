// Stand-in for MoPub SDK's com.mopub.common.LifecycleListener: the activity events an adapter follows.
package com.mopub.common;

import android.app.Activity;

public interface LifecycleListener {
    void onPause(Activity activity);

    void onResume(Activity activity);
}
