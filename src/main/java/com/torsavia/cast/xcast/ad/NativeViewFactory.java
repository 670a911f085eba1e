/*
 * Returns null for every context and layout ID and builds no view.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.view.View;

public class NativeViewFactory {
    public static View createView(Context context, int layoutID) {
        return null;
    }
}
