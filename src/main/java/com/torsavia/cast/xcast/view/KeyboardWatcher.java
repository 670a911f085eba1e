package com.torsavia.cast.xcast.view;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes over a fragment's activity: the keyboard
 * is taken to be open while the visible part of the window is shorter than the window by more
 * than a quarter.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onKeyboardToggled(boolean visible);
    }

    private View root;
    private Listener listener;
    /**
     * Starts false, so a keyboard already open at attach is reported on the first layout.
     */
    private boolean visible;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void attach(Fragment fragment) {
        // Without an activity nothing is attached and no event ever comes.
        if (fragment.getActivity() == null) {
            return;
        }
        root = fragment.getActivity().getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detach(Fragment fragment) {
        if (root != null) {
            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            root = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Before the first layout the height is 0 and nothing can be measured.
        if (root == null || root.getHeight() == 0) {
            return;
        }
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // E.g. window 2000 px and visible frame 1200 px: 800 > 500, so open.
        boolean open = root.getHeight() - frame.height() > root.getHeight() / 4;
        // The listener hears only changes, not every layout.
        if (open != visible) {
            visible = open;
            if (listener != null) {
                listener.onKeyboardToggled(open);
            }
        }
    }
}
