/*
 * Shows the guide pages in one AlertDialog, swapping its message on each press of the positive
 * button rather than opening a new dialog. The page index is kept in the instance, and after each
 * turn the PageListener is told the index now shown.
 */
package com.torsavia.cast.xcast.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.torsavia.cast.xcast.R;

/** The how-to-use pages of the browser, one at a time; "next" turns the page, the last closes. */
public class GuideDialog {

    /**
     * Called after the page changes, with the index now shown; it is not called for the first
     * page, nor when a press on the last page closes the dialog.
     */
    public interface PageListener {
        void onPageSelected(GuideDialog dialog, int nextIndex);
    }

    private static final int[] PAGES = {R.string.guide_page_open, R.string.guide_page_play, R.string.guide_page_cast};

    private final PageListener listener;
    private AlertDialog dialog;
    private int page;

    public GuideDialog(PageListener listener) {
        this.listener = listener;
    }

    public int getPageCount() {
        return PAGES.length;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null positive-button listener here, with the button's own click listener set after
        // show, keeps the dialog from dismissing itself on each press.
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.how_to_use)
                .setMessage(PAGES[0]).setPositiveButton(R.string.guide_next, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, presses go from 0 to 1, then from 1 to 2 with the button
                // relabelled as done, and the third press dismisses.
                if (page == PAGES.length - 1) {
                    dialog.dismiss();
                    return;
                }
                page++;
                dialog.setMessage(dialog.getContext().getString(PAGES[page]));
                if (page == PAGES.length - 1) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.guide_done);
                }
                if (listener != null) {
                    listener.onPageSelected(GuideDialog.this, page);
                }
            }
        });
    }
}
