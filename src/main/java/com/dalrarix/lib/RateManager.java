/*
 * Shows a five-star rating dialog and sends the user on by score. Tapping stars updates a shared
 * rating field, the label and the rate button. The rate button sends a 5 to the review page and
 * anything lower to a feedback dialog with checkboxes. The star views, text views, button, accent
 * color and rating are instance fields that show() fills and the click listeners then read, so
 * show() must run before any star is tapped, and one instance serves one dialog at a time.
 * Outcomes reach the caller through RateCallback, and each step is logged through Analytics.
 */
package com.dalrarix.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import unnamed.Analytics;
import unnamed.RateCallback;
import unnamed.RateDialog;
import unnamed.ReviewHelper;

public class RateManager {
    /**
     * Read in show() before the dialog is built, because updateRatingText colors the result text
     * and the enabled rate button with it.
     */
    private int accentColor;
    /**
     * Current star count, where 0 means none chosen; it stays within 0..5 because each star tap
     * sets it to that star's number or to one below.
     */
    private int rating = 0;
    private ImageButton star1, star2, star3, star4, star5;
    private TextView tipText, resultText;
    private Button rateButton;

    /**
     * One listener is shared by all five stars and tells them apart by view id. Tapping the star
     * equal to the current rating lowers the rating by one and turns off just that star; tapping
     * any other star sets the rating to that star's number and redraws all five. For example, with
     * rating 3, tapping star 3 gives 2 and tapping star 5 gives 5.
     */
    private class StarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rate_star_1) {
                // Set only when leaving 0, so the slide animation plays on the first chosen rating
                // and again after the rating was cleared back to 0, but not on later changes.
                boolean firstRating = false;
                // Tapping the lit first star clears the rating to 0, which makes updateRatingText
                // restore the tip and disable the rate button.
                if (rating == 1) {
                    rating = 0;
                    star1.setImageResource(R.drawable.lib_rate_star);
                } else {
                    if (rating == 0) {
                        firstRating = true;
                    }
                    rating = 1;
                    star1.setImageResource(R.drawable.lib_rate_star_on);
                    star2.setImageResource(R.drawable.lib_rate_star);
                    star3.setImageResource(R.drawable.lib_rate_star);
                    star4.setImageResource(R.drawable.lib_rate_star);
                    star5.setImageResource(R.drawable.lib_rate_star);
                }
                updateRatingText(v.getContext(), firstRating);
            } else if (v.getId() == R.id.rate_star_2) {
                boolean firstRating = false;
                // Only star 2 needs turning off here; star 1 is already lit because the rating was
                // 2.
                if (rating == 2) {
                    rating = 1;
                    star2.setImageResource(R.drawable.lib_rate_star);
                } else {
                    if (rating == 0) {
                        firstRating = true;
                    }
                    rating = 2;
                    star1.setImageResource(R.drawable.lib_rate_star_on);
                    star2.setImageResource(R.drawable.lib_rate_star_on);
                    star3.setImageResource(R.drawable.lib_rate_star);
                    star4.setImageResource(R.drawable.lib_rate_star);
                    star5.setImageResource(R.drawable.lib_rate_star);
                }
                updateRatingText(v.getContext(), firstRating);
            } else if (v.getId() == R.id.rate_star_3) {
                boolean firstRating = false;
                if (rating == 3) {
                    rating = 2;
                    star3.setImageResource(R.drawable.lib_rate_star);
                } else {
                    if (rating == 0) {
                        firstRating = true;
                    }
                    rating = 3;
                    star1.setImageResource(R.drawable.lib_rate_star_on);
                    star2.setImageResource(R.drawable.lib_rate_star_on);
                    star3.setImageResource(R.drawable.lib_rate_star_on);
                    star4.setImageResource(R.drawable.lib_rate_star);
                    star5.setImageResource(R.drawable.lib_rate_star);
                }
                updateRatingText(v.getContext(), firstRating);
            } else if (v.getId() == R.id.rate_star_4) {
                boolean firstRating = false;
                if (rating == 4) {
                    rating = 3;
                    star4.setImageResource(R.drawable.lib_rate_star);
                } else {
                    if (rating == 0) {
                        firstRating = true;
                    }
                    rating = 4;
                    star1.setImageResource(R.drawable.lib_rate_star_on);
                    star2.setImageResource(R.drawable.lib_rate_star_on);
                    star3.setImageResource(R.drawable.lib_rate_star_on);
                    star4.setImageResource(R.drawable.lib_rate_star_on);
                    star5.setImageResource(R.drawable.lib_rate_star);
                }
                updateRatingText(v.getContext(), firstRating);
            } else if (v.getId() == R.id.rate_star_5) {
                boolean firstRating = false;
                if (rating == 5) {
                    rating = 4;
                    star5.setImageResource(R.drawable.lib_rate_star);
                } else {
                    if (rating == 0) {
                        firstRating = true;
                    }
                    rating = 5;
                    star1.setImageResource(R.drawable.lib_rate_star_on);
                    star2.setImageResource(R.drawable.lib_rate_star_on);
                    star3.setImageResource(R.drawable.lib_rate_star_on);
                    star4.setImageResource(R.drawable.lib_rate_star_on);
                    star5.setImageResource(R.drawable.lib_rate_star_on);
                }
                updateRatingText(v.getContext(), firstRating);
            }
        }
    }

    /**
     * Builds and shows the rating dialog from R.layout.lib_dialog_rate and wires its buttons and
     * stars. Any exception while doing so is logged and swallowed, so the dialog may not appear
     * and no callback method runs.
     */
    public void show(final Context context, final RateCallback callback) {
        accentColor = context.getResources().getColor(R.color.lib_btn_color);
        try {
            Analytics.getInstance().logEvent(context, "AppRate_new", "Show", "", null);
            final RateDialog.Builder builder = new RateDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lib_dialog_rate, null);
            builder.setView(view);
            final Dialog rateDialog = builder.create();
            tipText = view.findViewById(R.id.rate_tip);
            resultText = view.findViewById(R.id.rate_result_tip);
            Button cancelButton = view.findViewById(R.id.btn_cancel);
            cancelButton.setText(context.getString(R.string.lib_new_five_stars_close).toUpperCase());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                    callback.onCancel();
                }
            });
            rateButton = view.findViewById(R.id.btn_rate);
            // The rate button starts disabled with the same grey text color that updateRatingText
            // uses for the no-rating state; it is enabled only once a rating is chosen.
            rateButton.setEnabled(false);
            rateButton.setTextColor(0xffbdbdbd);
            rateButton.setText(context.getString(R.string.lib_rate).toUpperCase());
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateDialog.dismiss();
                    // Only a full 5 goes to the review page; ratings 1 to 4 open the feedback
                    // dialog instead. The rating dialog is dismissed first in both cases.
                    if (rating > 4) {
                        onLike(context, callback);
                    } else {
                        showFeedbackDialog(context, callback);
                    }
                }
            });
            // The listener reads these star fields, so every star must exist in the layout;
            // otherwise the setOnClickListener calls throw, land in the catch below, and the
            // dialog is never shown.
            star1 = view.findViewById(R.id.rate_star_1);
            star2 = view.findViewById(R.id.rate_star_2);
            star3 = view.findViewById(R.id.rate_star_3);
            star4 = view.findViewById(R.id.rate_star_4);
            star5 = view.findViewById(R.id.rate_star_5);
            StarClickListener clickListener = new StarClickListener();
            star1.setOnClickListener(clickListener);
            star2.setOnClickListener(clickListener);
            star3.setOnClickListener(clickListener);
            star4.setOnClickListener(clickListener);
            star5.setOnClickListener(clickListener);
            rateDialog.show();
        } catch (Exception e) {
            Analytics.getInstance().logException(context, "NewRateManager/showRate", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Syncs the labels and the rate button with the current rating. A nonzero rating picks the
     * result text and its color: a fixed color for 1 and 2, the accent color for 3 to 5. A rating
     * of 0 brings back the tip text and disables the button. The animate flag is true only on the
     * first pick from 0; it slides the tip out and the result in before the swap.
     */
    private void updateRatingText(Context context, boolean animate) {
        if (rating != 0) {
            // Stays empty only if the rating were outside 1..5, which the star listener never
            // produces.
            String text = "";
            switch (rating) {
                case 1:
                    text = context.getString(R.string.lib_rate_hate_it);
                    resultText.setTextColor(0xfffd6376);
                    break;
                case 2:
                    text = context.getString(R.string.lib_rate_dislike);
                    resultText.setTextColor(0xfffd6376);
                    break;
                case 3:
                    text = context.getString(R.string.lib_rate_it_is_ok);
                    resultText.setTextColor(accentColor);
                    break;
                case 4:
                    text = context.getString(R.string.lib_rate_like_it);
                    resultText.setTextColor(accentColor);
                    break;
                case 5:
                    text = context.getString(R.string.lib_rate_love_it);
                    resultText.setTextColor(accentColor);
                    break;
            }
            resultText.setText(text);
            if (animate) {
                // The tip moves left by its own width while the result slides in from its own
                // width to the right, both over 600 ms; the button stays disabled until the result
                // animation ends.
                TranslateAnimation tipTextAnim = new TranslateAnimation(0, -tipText.getWidth(), 0, 0);
                tipTextAnim.setDuration(600);
                tipText.startAnimation(tipTextAnim);
                TranslateAnimation resultTextAnim = new TranslateAnimation(resultText.getWidth(), 0, 0, 0);
                resultTextAnim.setDuration(600);
                resultTextAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A star tapped off again during the slide left the rating at 0.
                        if (rating == 0) {
                            return;
                        }
                        tipText.setVisibility(View.INVISIBLE);
                        resultText.setVisibility(View.VISIBLE);
                        rateButton.setEnabled(true);
                        rateButton.setTextColor(accentColor);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                resultText.startAnimation(resultTextAnim);
            } else {
                // Without animation the swap is immediate. This is the path for changes between
                // two nonzero ratings, where the result is already showing.
                tipText.setVisibility(View.INVISIBLE);
                resultText.setVisibility(View.VISIBLE);
                rateButton.setEnabled(true);
                rateButton.setTextColor(accentColor);
            }
        } else {
            // Rating 0 returns to the initial state that show() set up.
            tipText.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.INVISIBLE);
            rateButton.setEnabled(false);
            rateButton.setTextColor(0xffbdbdbd);
        }
    }

    /**
     * Logs the like, opens the review page through ReviewHelper, then reports onReview to the
     * caller.
     */
    private void onLike(Context context, RateCallback callback) {
        Analytics.getInstance().logEvent(context, "AppRate_new", "Like", "Review", null);
        ReviewHelper.openReview(context);
        callback.onReview();
    }

    /**
     * Second dialog for ratings 1 to 4, built from R.layout.lib_dialog_rate_feedback with five
     * checkboxes. Cancel reports onCancel; submit logs one event per checked option and then
     * reports exactly one of onFeedback or onNothingChecked. As in show(), a build failure is
     * logged and swallowed.
     */
    private void showFeedbackDialog(final Context context, final RateCallback callback) {
        try {
            Analytics.getInstance().logEvent(context, "AppRate_new", "DoNotLike", "", null);
            RateDialog.Builder builder = new RateDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lib_dialog_rate_feedback, null);
            builder.setView(view);
            final Dialog feedbackDialog = builder.create();
            final CheckBox option1 = view.findViewById(R.id.feedback_option_1);
            final CheckBox option2 = view.findViewById(R.id.feedback_option_2);
            final CheckBox option3 = view.findViewById(R.id.feedback_option_3);
            final CheckBox option4 = view.findViewById(R.id.feedback_option_4);
            final CheckBox option5 = view.findViewById(R.id.feedback_option_5);
            Button cancelButton = view.findViewById(R.id.btn_cancel);
            cancelButton.setText(context.getString(R.string.lib_cancel).toUpperCase());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackDialog.dismiss();
                    callback.onCancel();
                    Analytics.getInstance().logEvent(context, "AppRate_new", "DoNotLike", "NoFeedback", null);
                }
            });
            Button submitButton = view.findViewById(R.id.btn_submit);
            submitButton.setText(context.getString(R.string.lib_five_stars_submit).toUpperCase());
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackDialog.dismiss();
                    Analytics.getInstance().logEvent(context, "AppRate_new", "DoNotLike", "Feedback", null);
                    // Each checked option is logged on its own, so checking options 1 and 3
                    // produces two events, followed by onFeedback.
                    if (option1.isChecked()) {
                        Analytics.getInstance().logEvent(context, "AppRate_new", "feeback_option", "bad design", null);
                    }
                    if (option2.isChecked()) {
                        Analytics.getInstance().logEvent(context, "AppRate_new", "feeback_option", "no function", null);
                    }
                    if (option3.isChecked()) {
                        Analytics.getInstance().logEvent(context, "AppRate_new", "feeback_option", "not easy to use", null);
                    }
                    if (option4.isChecked()) {
                        Analytics.getInstance().logEvent(context, "AppRate_new", "feeback_option", "too complicated", null);
                    }
                    if (option5.isChecked()) {
                        Analytics.getInstance().logEvent(context, "AppRate_new", "feeback_option", "bad translation", null);
                    }

                    // Re-reads the checkboxes rather than counting the events above; any single
                    // checked box is enough for onFeedback.
                    if (option1.isChecked() || option2.isChecked() || option3.isChecked() ||
                            option4.isChecked() || option5.isChecked()) {
                        callback.onFeedback();
                    } else { // no option chosen
                        Analytics.getInstance().logEvent(context, "AppRate_new", "feeback_option", "nothing checked", null);
                        callback.onNothingChecked();
                    }
                }
            });
            feedbackDialog.show();
        } catch (Exception e) {
            Analytics.getInstance().logException(context, "NewRateManager/askForFeedback", e, false);
            e.printStackTrace();
        }
    }
}
