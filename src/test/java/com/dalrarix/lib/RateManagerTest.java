/*
 * Robolectric tests that drive RateManager's dialogs through their views. showRating opens the
 * rating dialog with a callback that records each RateCallback method as a word; tap clicks a view
 * and then advances the main looper one second; litStars and result read the stars and the result
 * text. One test walks star taps and the five-star path to the store intent; the other runs a
 * plain cancel, a feedback submit with nothing checked, one with an option checked and a feedback
 * cancel, then checks the recorded order of outcomes.
 */
package com.dalrarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.RateCallback;

/** The five-star rating flow as a user goes through it: stars, the store page, the feedback dialog. */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {
    /**
     * Star ids from left to right; litStars depends on this order.
     */
    private static final int[] STARS = {R.id.rate_star_1, R.id.rate_star_2, R.id.rate_star_3,
            R.id.rate_star_4, R.id.rate_star_5};

    private AppCompatActivity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each outcome as a short word so a test can check the whole sequence with one list
     * comparison.
     */
    private final RateCallback callback = new RateCallback() {
        @Override public void onReview() { calls.add("review"); }
        @Override public void onFeedback() { calls.add("feedback"); }
        @Override public void onNothingChecked() { calls.add("nothing"); }
        @Override public void onCancel() { calls.add("cancel"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Dialog showRating() {
        new RateManager().show(activity, callback);
        // The rating dialog is taken as the newest dialog Robolectric has seen, so this must run
        // right after show.
        return ShadowDialog.getLatestDialog();
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Advancing the main looper by one second lets work that the click posted, with a delay up
        // to that long, run before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** How many stars from the left are lit; checks that the rest are not. */
    private int litStars(Dialog dialog) {
        int lit = 0;
        for (int i = 0; i < STARS.length; i++) {
            ImageButton star = dialog.findViewById(STARS[i]);
            int color = ((GradientDrawable) star.getDrawable()).getColor().getDefaultColor();
            // A star counts as lit only when its GradientDrawable has exactly this color.
            if (color == 0xFFFFB300) {
                // Lit stars must be contiguous from the left: the lit star found at index i must
                // be the i-th one counted, so stars 1 and 3 lit fails at star 3.
                assertEquals("star " + (i + 1) + " lit after an unlit one", i, lit);
                lit++;
            }
        }
        return lit;
    }

    private String result(Dialog dialog) {
        TextView result = dialog.findViewById(R.id.rate_result_tip);
        // A hidden result text reads as "", so with no rating the test compares against the empty
        // string.
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : "";
    }

    @Test
    public void starsSetTheRatingAndFiveStarsOpenTheStorePage() {
        Dialog dialog = showRating();
        assertTrue(dialog.isShowing());
        // The rate button starts disabled; the taps below show it enabled while at least one star
        // is lit and disabled again at zero.
        assertFalse(dialog.findViewById(R.id.btn_rate).isEnabled());
        assertEquals(0, litStars(dialog));

        tap(dialog, R.id.rate_star_3);
        assertEquals(3, litStars(dialog));
        assertEquals(activity.getString(R.string.lib_rate_it_is_ok), result(dialog));
        assertTrue(dialog.findViewById(R.id.btn_rate).isEnabled());

        // Tapping the highest lit star again lowers the rating by one: 3 becomes 2.
        tap(dialog, R.id.rate_star_3);
        assertEquals(2, litStars(dialog));
        assertEquals(activity.getString(R.string.lib_rate_dislike), result(dialog));

        tap(dialog, R.id.rate_star_1);
        // Two taps on star 1 go from 2 to 1 and then to 0, which hides the text and disables the
        // rate button.
        tap(dialog, R.id.rate_star_1);
        assertEquals(0, litStars(dialog));
        assertEquals("", result(dialog));
        assertFalse(dialog.findViewById(R.id.btn_rate).isEnabled());

        tap(dialog, R.id.rate_star_5);
        assertEquals(5, litStars(dialog));
        assertEquals(activity.getString(R.string.lib_rate_love_it), result(dialog));
        // Five stars then rate closes the dialog, starts ACTION_VIEW on this package's market URI
        // and reports review once.
        tap(dialog, R.id.btn_rate);
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(List.of("review"), calls);
    }

    @Test
    public void lowerRatingsAskForFeedbackAndCancelsReportCancel() {
        Dialog dialog = showRating();
        // Cancel with no star chosen closes the dialog and records cancel.
        tap(dialog, R.id.btn_cancel);
        assertFalse(dialog.isShowing());

        // Four stars is not enough for the store: the feedback dialog opens instead.
        dialog = showRating();
        tap(dialog, R.id.rate_star_4);
        tap(dialog, R.id.btn_rate);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, feedback);
        assertTrue(feedback.isShowing());
        // Below five stars no store page is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        tap(feedback, R.id.btn_submit);
        assertFalse(feedback.isShowing());

        dialog = showRating();
        tap(dialog, R.id.rate_star_1);
        tap(dialog, R.id.btn_rate);
        feedback = ShadowDialog.getLatestDialog();
        ((CheckBox) feedback.findViewById(R.id.feedback_option_3)).setChecked(true);
        tap(feedback, R.id.btn_submit);

        dialog = showRating();
        tap(dialog, R.id.rate_star_2);
        tap(dialog, R.id.btn_rate);
        tap(ShadowDialog.getLatestDialog(), R.id.btn_cancel);

        // Outcomes in order: plain cancel, submit with nothing checked, submit with option 3
        // checked, then cancel of the feedback dialog.
        assertEquals(List.of("cancel", "nothing", "feedback", "cancel"), calls);
    }
}
