package com.torsavia.cast.xcast.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The linear layout of the browser's recent-history list. */
public class MyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Adds nothing to LinearLayoutManager; the arguments pass straight through.
     */
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
