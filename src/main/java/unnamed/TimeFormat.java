package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torsavia.cast.xcast.R;

import java.util.Locale;

/** Durations as text, and the small helpers of the dialogs. */
public class TimeFormat {

    /** A duration in milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long millis) {
        // Negative durations count as zero and leftover milliseconds are dropped, e.g. 3725999
        // gives 1:02:05 and 65000 gives 1:05.
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        // Locale.US keeps ASCII digits whatever the phone's language.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** The locale of a stored language, or the context's own when none is stored. */
    public static Locale getLocale(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return context.getResources().getConfiguration().locale;
        }
        // Only the language code is set, with no country.
        return new Locale(language);
    }

    /** Opens an e-mail to the feedback address with the text and, when given, the page line. */
    public static void sendFeedback(Activity activity, String text, String pageLine, String subject) {
        // A null pageLine leaves the text alone. Otherwise the page line goes on a line of its
        // own.
        String body = pageLine == null ? text : text + "\n" + pageLine;
        // ACTION_SENDTO with a mailto address limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback_subject)));
    }

    public static void setKeyboardVisible(Activity activity, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // Focus comes first, since the keyboard shows for a focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the view's window token, so the view must be attached.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Gives a text button of a dialog its bold, upper-case look. */
    public static void styleButton(TextView button, Activity activity) {
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setAllCaps(true);
    }
}
