/*
 * Opens each dialog of AppDialogs, plus ConnectedDeviceDialog, on a resumed activity and drives it
 * through Robolectric. The tests click buttons, type into fields and check radio buttons, then
 * idle the main looper so that posted follow-ups such as the next dialog run. ShadowDialog's
 * latest dialog follows each chain from one dialog to the next. The intents the activity starts
 * show where a choice leads, most often a chooser around a mailto e-mail whose body and subject
 * the tests compare. Whether a dialog may be submitted is read from its positive button's enabled
 * state.
 */
package unnamed;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.service.DeviceService;
import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.TestViews;
import com.torsavia.cast.xcast.WebActivity;
import com.torsavia.cast.xcast.WebBrowser;
import com.torsavia.cast.xcast.view.dialog.PairingCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's dialogs, opened on a live activity as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {
    /**
     * Reassigned to a WebBrowser in the browser-feedback test, so later calls to started read that
     * screen's intents.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // A set-up, resumed activity, so the dialogs attach to a live window as they do when their
        // callers open them.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * ShadowDialog keeps the most recently shown dialog, so after a click this is the follow-up
     * dialog, if one opened.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click runs whatever the button handler posted, such as dismissing the
     * dialog or showing the next one.
     */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idleMainLooper();
    }

    /**
     * Every gated dialog here signals that it can be submitted through its positive button.
     */
    private static boolean enabled(Dialog dialog) {
        return ((AlertDialog) dialog).getButton(BUTTON_POSITIVE).isEnabled();
    }

    private static List<String> texts(View root) {
        // Only shown views count, so texts in hidden fields or sections are left out.
        return TestViews.texts(root, false, View::isShown);
    }

    private static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * setText notifies the dialog's text watchers at once, so the enabled state can be checked
     * right after.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void check(Dialog dialog, int id) {
        ((RadioButton) dialog.findViewById(id)).performClick();
        idleMainLooper();
    }

    /**
     * Each call takes the next started intent off the queue; Robolectric returns null when there
     * is none, which the tests use to show that nothing was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The e-mail inside the chooser that TimeFormat.sendFeedback starts: {text, subject}. */
    private String[] mail() {
        // The e-mail is wrapped in a chooser whose EXTRA_INTENT holds the mailto intent addressed
        // to the feedback address.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
        return new String[]{mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_SUBJECT)};
    }

    @Test
    public void pinCancelAndConnectedDeviceDialogsTellTheCaller() {
        final List<String> heard = new ArrayList<>();
        PairingCallback callback = new PairingCallback() {
            @Override
            public void onConfirmed() { heard.add("confirmed"); }

            @Override
            public void onCancelled() { heard.add("cancelled"); }
        };
        ConnectableDevice tv = new ConnectableDevice("Den TV:pin=1234");
        DeviceService service = new DeviceService(tv, "DLNA");
        // The right pin connecting, and a failed connection, are ControlActivityTest's.
        AppDialogs.showPinDialog(activity, tv, service, callback);
        assertTrue(texts(latest()).contains("Enter pin"));
        // Cancelling the pin dialog leaves the device unconnected and reports only the cancel.
        click(latest(), BUTTON_NEGATIVE);
        assertFalse(tv.isConnected());
        assertEquals("[cancelled]", heard.toString());

        new ConnectedDeviceDialog(activity, tv, new MediaItem(1, "/v/b.mp4", "video/mp4", "Beach", null))
                .show(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) { heard.add("start " + which); }
                });
        Dialog connected = latest();
        assertEquals("Den TV", ((TextView) connected.findViewById(R.id.title)).getText().toString());
        assertEquals("DLNA", ((TextView) connected.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Beach", ((TextView) connected.findViewById(R.id.name)).getText().toString());
        click(connected, BUTTON_POSITIVE);
        // Index 1, because the cancel from the pin dialog is already at index 0.
        assertEquals("start " + BUTTON_POSITIVE, heard.get(1));

        Dialog request = AppDialogs.showConnectionRequestDialog(activity, tv);
        assertTrue(texts(request).contains(activity.getString(R.string.conn_req_des)));
        // Once the activity is finishing, the connection request dialog is not shown and the call
        // returns null.
        activity.finish();
        assertNull(AppDialogs.showConnectionRequestDialog(activity, tv));
    }

    @Test
    public void rateDialogsLeadToTheStarsTheFeedbackOrTheStore() {
        Dialog rate = AppDialogs.showRateDialog(activity, 0);
        assertTrue(texts(rate).contains(activity.getString(R.string.rate_enjoy_use, "XCast")));
        // Accepting the first question opens a separate dialog that holds the star row.
        click(rate, BUTTON_POSITIVE);
        assertNotSame(rate, latest());
        assertTrue(latest().isShowing());
        assertTrue(latest().findViewById(R.id.rate_star_5) != null);

        // Declining leads to the feedback question, and accepting that opens the text field whose
        // content becomes the mail body.
        click(AppDialogs.showRateDialog(activity, 0), BUTTON_NEGATIVE);
        assertTrue(texts(latest()).contains(activity.getString(R.string.rate_feedback_message)));
        click(latest(), BUTTON_POSITIVE);
        assertTrue(latest().findViewById(R.id.suggest_feedback_et).isShown());
        type(latest(), R.id.suggest_feedback_et, "ads");
        click(latest(), BUTTON_POSITIVE);
        assertEquals("ads", mail()[0]);

        click(AppDialogs.showSimpleRateDialog(activity), BUTTON_POSITIVE);
        // The simple rate dialog's positive button opens the store page for the app's package.
        assertEquals("market://details?id=com.torsavia.cast.xcast", started().getDataString());
    }

    @Test
    public void feedbackDialogsSubmitOnlyTypedTextWithPageAndSubject() {
        AppDialogs.showPageFeedback(activity, "home");
        Dialog dialog = latest();
        // Submit stays off while the text is empty, turns on when text is typed, and turns off
        // again when the text is cleared.
        assertFalse(enabled(dialog));
        type(dialog, R.id.suggest_feedback_et, "slow");
        assertTrue(enabled(dialog));
        type(dialog, R.id.suggest_feedback_et, "");
        assertFalse(enabled(dialog));
        type(dialog, R.id.suggest_feedback_et, "slow");
        click(dialog, BUTTON_POSITIVE);
        String[] mail = mail();
        // The typed text is followed by a line naming the page that the caller passed.
        assertEquals("slow\npage:home", mail[0]);
        assertEquals(activity.getString(R.string.feedback_subject), mail[1]);

        // The caller hears the end of the dialog however it ends, the back key included.
        final List<String> heard = new ArrayList<>();
        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) { heard.add("end"); }
        };
        AppDialogs.showFeedbackDialog(activity, null, cancel);
        click(latest(), BUTTON_NEGATIVE);
        AppDialogs.showFeedbackDialog(activity, null, cancel);
        latest().onBackPressed();
        idleMainLooper();
        // The cancel listener is told once for the negative button and once for the back key, so
        // both ways of ending give "end".
        assertEquals("[end, end]", heard.toString());

        AppDialogs.showEditableFeedbackDialog(activity, "a.b", null);
        dialog = latest();
        View submit = dialog.findViewById(R.id.submit_btn);
        // This dialog submits through its own submit_btn, not an AlertDialog button, and that view
        // is disabled until text is typed.
        assertFalse(submit.isEnabled());
        type(dialog, R.id.suggest_feedback_et, "laggy");
        submit.performClick();
        mail = mail();
        assertEquals("laggy", mail[0]);
        // The number in parentheses matches the typed text's length in both cases here: "laggy"
        // has 5 characters and "no sound" 8.
        assertEquals("(5)a.b", mail[1]);
        assertFalse(dialog.isShowing());

        final List<String> extras = new ArrayList<>();
        // With FeedbackOptions given, the report and subject go to putExtra and the options' own
        // submit listener runs, so no e-mail is started.
        AppDialogs.showEditableFeedbackDialog(activity, "a.b", new AppDialogs.FeedbackOptions() {
            @Override
            public void putExtra(String name, Object value) { extras.add(name + "=" + value); }

            @Override
            public View.OnClickListener getSubmitListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { extras.add("submitted"); }
                };
            }
        });
        type(latest(), R.id.suggest_feedback_et, "no sound");
        latest().findViewById(R.id.submit_btn).performClick();
        assertEquals("[report=no sound, subject=(8)a.b, submitted]", extras.toString());
        assertNull(started());
    }

    @Test
    public void issueDialogNeedsDeviceAndAnswerAndSaysDontWorryOnce() {
        AppDialogs.showIssueDialog(activity, "video");
        Dialog dialog = latest();
        assertFalse(enabled(dialog));
        // An answer alone does not enable submit; a device must be picked too.
        check(dialog, R.id.no);
        assertFalse(enabled(dialog));
        pickDevice(dialog, 2);
        assertEquals(activity.getString(R.string.device_roku),
                ((TextView) dialog.findViewById(R.id.select_device)).getText().toString());
        assertTrue(enabled(dialog));
        // Row 4 is the other-device choice, which shows a name field and disables submit again
        // until that field has text.
        pickDevice(dialog, 4);
        assertTrue(dialog.findViewById(R.id.other_device).isShown());
        assertFalse(enabled(dialog));
        type(dialog, R.id.other_device, "Sharp");
        assertTrue(enabled(dialog));
        type(dialog, R.id.other_helpful, "since update");
        click(dialog, BUTTON_POSITIVE);
        String[] mail = mail();
        assertEquals("receiver:" + activity.getString(R.string.device_other) + "\notherDeviceInfo:Sharp\n"
                + "workedBefore:no\notherHelpfulInfo:since update\n", mail[0]);
        assertEquals("XCast", mail[1]);

        // Its links: the supported devices and the help page.
        AppDialogs.showIssueDialog(activity, "video");
        dialog = latest();
        dialog.findViewById(R.id.support_zone).performClick();
        Dialog supported = latest();
        // Robolectric does not lay out this list by itself, so the test measures it 800 px wide
        // and at most 2000 px high, and lays it out so its rows are bound before their texts are
        // read.
        RecyclerView list = TestViews.find(supported.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.device_roku)));
        assertTrue(rows.contains(activity.getString(R.string.device_fire_tv_des)));
        dialog.findViewById(R.id.faq_zone).performClick();
        assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());

        // "It worked before" gets the don't-worry dialog in its place, once per install.
        check(dialog, R.id.yes);
        assertFalse(dialog.isShowing());
        assertTrue(texts(latest()).contains(activity.getString(R.string.dont_worry)));
        AppDialogs.showIssueDialog(activity, "video");
        dialog = latest();
        // The same answer given again in a new issue dialog keeps that dialog open, because the
        // don't-worry dialog has already been shown.
        check(dialog, R.id.yes);
        assertSame(dialog, latest());
        assertTrue(dialog.isShowing());
    }

    /** Taps the device field and picks the menu's row. */
    private void pickDevice(Dialog dialog, int row) {
        dialog.findViewById(R.id.select_device).performClick();
        idleMainLooper();
        // Tapping the device field opens a popup list; the row view comes from the list's own
        // adapter so the click carries a real item.
        ListView list = TestViews.latestPopupList();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idleMainLooper();
    }

    @Test
    public void choiceAndBrowserFeedbackSubmitWhenAnsweredAndSendTheBuiltText() {
        AppDialogs.showChoiceFeedbackDialog(activity, "DLNA", "http://tv.test/p", "video");
        Dialog dialog = latest();
        // One answer is not enough; both questions must be answered before submit is enabled.
        check(dialog, R.id.cast_yes);
        assertFalse(enabled(dialog));
        check(dialog, R.id.device_no);
        assertTrue(enabled(dialog));
        click(dialog, BUTTON_POSITIVE);
        // With cast_yes and device_no checked, the body reads restart_app:1 and reboot_device:2,
        // followed by the protocol, page and media type that the caller passed.
        assertEquals("restart_app:1\nreboot_device:2\nprotocol:DLNA\npage:http://tv.test/p\nmedia_type:video\n",
                mail()[0]);

        // The browser's menu opens its feedback dialog with the page's address.
        activity = Robolectric.buildActivity(WebBrowser.class,
                new Intent().putExtra("extra_url", "http://tv.test/p")).setup().get();
        idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.feedback);
        dialog = latest();
        View text = dialog.findViewById(R.id.feedback);
        assertFalse(enabled(dialog));
        // Picking any reason enables submit, but the free-text field appears only once "others" is
        // checked.
        assertFalse(text.isShown());
        check(dialog, R.id.media_play);
        assertTrue(enabled(dialog));
        check(dialog, R.id.others);
        assertTrue(text.isShown());
        type(dialog, R.id.feedback, " stalls ");
        click(dialog, BUTTON_POSITIVE);
        String[] mail = mail();
        // The typed " stalls " is trimmed, and the page address given in extra_url is appended as
        // the url line.
        assertEquals("stalls\nurl:http://tv.test/p", mail[0]);
        assertEquals("XCast v", mail[1]);

        shadowOf(activity).clickMenuItem(R.id.feedback);
        // The neutral button opens help in WebActivity at the web_play anchor instead of sending
        // feedback.
        click(latest(), BUTTON_NEUTRAL);
        Intent help = started();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("web_play", help.getStringExtra("anchor"));
    }

    @Test
    public void resumeAlwaysDoBatteryAndSslDialogs() {
        final List<Object> heard = new ArrayList<>();
        View anchor = activity.findViewById(android.R.id.content);
        AppDialogs.showResumePopup(activity, anchor, 65000, 7200000, new View.OnClickListener() {
            @Override
            public void onClick(View v) { heard.add(v.getTag()); }
        });
        idleMainLooper();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Positions are in milliseconds: 65000 ms is 65 s, shown as 1:05, and 7200000 ms is 7200
        // s, shown as 2:00:00.
        assertEquals(activity.getString(R.string.resume_time_style, "1:05/2:00:00"),
                ((TextView) content.findViewById(R.id.msg)).getText().toString());
        content.findViewById(R.id.button).performClick();
        // The click listener gets a view whose tag is the popup itself.
        assertSame(popup, heard.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of main-looper time are enough for the popup to close on its own.
        assertFalse(popup.isShowing());

        DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) { heard.add(which); }
        };
        AppDialogs.showAlwaysDoDialog(activity, record, record);
        CheckBox always = (CheckBox) latest().findViewById(R.id.checkbox);
        assertFalse(always.isChecked());
        always.performClick();
        click(latest(), BUTTON_POSITIVE);
        AppDialogs.showAlwaysDoDialog(activity, record, record);
        // The checkbox state is kept between dialogs, so the second dialog opens already checked.
        assertTrue(((CheckBox) latest().findViewById(R.id.checkbox)).isChecked());
        click(latest(), BUTTON_NEGATIVE);
        // The first entry is the popup from the resume check; the two dialog clicks follow as the
        // positive and negative button codes.
        assertEquals("[" + BUTTON_POSITIVE + ", " + BUTTON_NEGATIVE + "]", heard.subList(1, 3).toString());

        // Away from the control screen, Go to settings only closes the dialog.
        AppDialogs.showBatteryDialog(activity);
        assertTrue(texts(latest()).contains(activity.getString(R.string.battery_opti_msg)));
        // On this plain activity, Go to settings only closes the dialog and starts no intent.
        click(latest(), BUTTON_POSITIVE);
        assertFalse(latest().isShowing());
        assertNull(started());

        final List<String> ssl = new ArrayList<>();
        // Records which handler method the dialog calls, instead of acting on a real SSL error.
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() { ssl.add("proceed"); }

            @Override
            public void cancel() { ssl.add("cancel"); }
        };
        // Continue is WebBrowserTest's.
        AppDialogs.showSslWarningDialog(activity, handler);
        click(latest(), BUTTON_NEGATIVE);
        assertEquals("[cancel]", ssl.toString());
    }
}
