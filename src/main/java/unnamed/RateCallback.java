package unnamed;

/** What the five-star rating flow (com.dalrarix.lib.RateManager) reports back to its caller. */
public interface RateCallback {
    /** Five stars: the store page was opened. */
    void onReview();

    /** The feedback dialog was submitted with at least one option checked. */
    void onFeedback();

    /** The feedback dialog was submitted with no option checked. */
    void onNothingChecked();

    /** The rating or the feedback dialog was cancelled. */
    void onCancel();
}
