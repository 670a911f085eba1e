/*
 * Starts RateManager's rating flow on the given activity and turns each of the four RateCallback
 * outcomes into one analytics event under the "RatePrompt" category, named Review, Feedback,
 * NothingChecked or Cancel, so the only effect of this class beyond showing the flow is the
 * logging.
 */
package unnamed;

import android.app.Activity;

import com.dalrarix.lib.RateManager;

/** The five-star rating prompt (RateManager's flow); what the user does is logged. */
public class RatePrompt {
    public static void show(Activity activity) {
        new RateManager().show(activity, new RateCallback() {
            @Override
            public void onReview() {
                Analytics.logEvent("RatePrompt", "Review");
            }

            @Override
            public void onFeedback() {
                Analytics.logEvent("RatePrompt", "Feedback");
            }

            @Override
            public void onNothingChecked() {
                Analytics.logEvent("RatePrompt", "NothingChecked");
            }

            @Override
            public void onCancel() {
                Analytics.logEvent("RatePrompt", "Cancel");
            }
        });
    }
}
