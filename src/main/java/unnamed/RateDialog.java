package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A plain dialog without a title that shows one given view (the rating and feedback dialogs). */
public class RateDialog extends Dialog {

    public RateDialog(Context context) {
        super(context);
        // Must run before setContentView, which create calls, since window features can only be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call makes a new dialog around the same view. A view can have only one parent, so
         * create once per view.
         */
        public RateDialog create() {
            RateDialog dialog = new RateDialog(context);
            dialog.setContentView(view);
            return dialog;
        }
    }
}
