/*
 * Builds and shows the app's dialogs and popups: pairing pin entry, connection notices, rating
 * prompts, several feedback forms, a battery-settings prompt, a resume bar, a convert prompt and
 * an SSL warning. The dialog helpers are static and keep no state of their own. Results leave
 * through caller-supplied listeners, through TimeFormat.sendFeedback, through Analytics events and
 * through Preferences flags. Most feedback forms follow one pattern: show the dialog first, then
 * fetch its positive button and keep it disabled until watchers on text fields or radio groups see
 * enough input. The rating flow chains: the negative answer in showRateDialog opens
 * showRateFeedbackDialog, which leads through showPageFeedback to showFeedbackDialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.core.service.DeviceService;
import com.torsavia.cast.xcast.ControlActivity;
import com.torsavia.cast.xcast.R;
import com.torsavia.cast.xcast.SupportedDevicesDialog;
import com.torsavia.cast.xcast.WebActivity;
import com.torsavia.cast.xcast.view.dialog.PairingCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that handle main dialogs in App.
 */

public class AppDialogs {

    /**
     * Show dialog that ask user to enter pin code
     * that is shown on receiver when app paired with it.
     */
    public static void showPinDialog(final Activity activity, ConnectableDevice device, final DeviceService service, final PairingCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.auth_code, null);
        final EditText input = view.findViewById(R.id.edit_text);
        // Returns without showing anything when the activity is finishing or destroyed, and the
        // callback is then never called, so callers must not wait on it in that case.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only the two buttons end it and each fires its own callback when one is given.
        builder.setTitle("Enter pin").setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pin is trimmed before it reaches the service, e.g. " 1234 " becomes
                        // "1234"; an empty field sends an empty string.
                        service.sendPairingKey(input.getText().toString().trim());
                        if (callback != null) {
                            callback.onConfirmed();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling sends no key to the service; only the callback hears of it.
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        }).setCancelable(false)
                .show();
    }

    /**
     * Show dialog with the connection request message.
     */
    public static AlertDialog showConnectionRequestDialog(Activity activity, ConnectableDevice device) {
        // Returns null instead of a dialog when the activity is null, finishing or destroyed, so
        // callers that keep the result to dismiss it later must check for null.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        } else {
            // The shown dialog is returned so the caller can close it itself; the back key cannot
            // close it and OK only dismisses it.
            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.conn_req)
                    .setMessage(R.string.conn_req_des)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }


    /**
     * Unlike the request dialog there is no liveness check, so the caller must pass a live
     * activity.
     */
    public static AlertDialog showConnectionFailedDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.conn_fail)
                .setMessage(R.string.conn_fail_des)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // Inflates the layout, retrying once if the first attempt fails.
    public static View inflateSafely(Context context, int id) {
        // Stays null when both attempts throw, so callers must check the result before using it.
        View view = null;
        try {
            // A null root means no parent is used, so the layout root's own LayoutParams are not
            // resolved against a container.
            view = LayoutInflater.from(context).inflate(id, null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The retry repeats the same call with the same arguments.
                view = LayoutInflater.from(context).inflate(id, null);

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Logs the show, then fills the message with the app name taken from the library's resources;
     * the positive answer hands off to RatePrompt and the negative one to the feedback path.
     */
    public static Dialog showRateDialog(final Activity activity, int rating) {
        Analytics.logEvent("RateDialog", "Show");
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.rate_enjoy_use, activity.getString(com.dalrarix.lib.R.string.app_name)))
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog", "Enjoy");
                        RatePrompt.show(activity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_not_really, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog", "NotReally");
                        // The follow-up dialog is opened before this one is dismissed; both belong
                        // to the same activity.
                        showRateFeedbackDialog(activity);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Single-step variant: the positive button goes straight to ReviewHelper.openReview with no
     * split between satisfied and unsatisfied users.
     */
    public static Dialog showSimpleRateDialog(final Activity activity) {
        Analytics.logEvent("RateDialog/Simple", "Show");
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.rate_desc))
                .setPositiveButton(R.string.lib_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog/Simple", "Rate");
                        ReviewHelper.openReview(activity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog/Simple", "No");
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Second step of the unsatisfied-rating path; sending feedback opens the general form with no
     * page name, so showPageFeedback passes a null source.
     */
    public static void showRateFeedbackDialog(final Activity activity) {
        // The dialog is not returned, so callers cannot close it; the reject button only dismisses
        // it.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_feedback_message)
                .setPositiveButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPageFeedback(activity, null);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.reject, null).show();
    }

    /**
     * Hooks for showEditableFeedbackDialog; every getter returns null by default, so a subclass
     * overrides only the ones it needs.
     */
    public static abstract class FeedbackOptions {
        /**
         * Filled by showEditableFeedbackDialog just before the submit listener runs; putExtra
         * under an existing name replaces the earlier value.
         */
        private Map<String, Object> extras = new HashMap<>();

        public void putExtra(String name, Object value) {
            extras.put(name, value);
        }

        /**
         * A non-null submit listener takes over sending: the dialog then only stores the text and
         * subject in the extras and calls it instead of sending by itself.
         */
        public View.OnClickListener getSubmitListener() {
            return null;
        }

        /**
         * Called after the dialog has been dismissed by the "not now" button.
         */
        public View.OnClickListener getNotNowListener() {
            return null;
        }

        /**
         * Passed directly to Dialog.setOnCancelListener; null leaves the dialog without a cancel
         * listener.
         */
        public DialogInterface.OnCancelListener getCancelListener() {
            return null;
        }

        /**
         * Passed directly to Dialog.setOnDismissListener, so it runs on every close, including
         * after both buttons, since each dismisses the dialog.
         */
        public DialogInterface.OnDismissListener getDismissListener() {
            return null;
        }
    }

    /**
     * Uses a plain Dialog with a custom layout instead of an AlertDialog, so the layout's own
     * buttons and background are shown; returns quietly when inflation fails.
     */
    public static void showEditableFeedbackDialog(final Activity activity, final String packageName, final FeedbackOptions options) {
        View dialogView = inflateSafely(activity, R.layout.show_editable_feedback_dlg);
        if (dialogView == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature must run before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // The transparent window background lets the layout's own shaped background show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Buttons and field are found through the dialog, which searches the content view set
        // above.
        final TextView notNowBtn = dialog.findViewById(R.id.not_now_btn);
        final TextView submitBtn = dialog.findViewById(R.id.submit_btn);
        final EditText feedbackInput = dialog.findViewById(R.id.suggest_feedback_et);

        TimeFormat.styleButton(notNowBtn, activity);
        TimeFormat.styleButton(submitBtn, activity);

        // Submit starts disabled for an empty field; (int) (255 * 0.3f) truncates to alpha 76,
        // giving a faded form of the RGB 29, 233, 182 color.
        if (submitBtn != null && feedbackInput.getText().length() == 0) {
            submitBtn.setClickable(false);
            submitBtn.setEnabled(false);
            submitBtn.setTextColor(Color.argb((int) (255 * 0.3f), 29, 233, 182));
        }

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take input
        // focus, so the soft keyboard can attach to the EditText.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the window gains focus; the toggle
        // below acts on the dialog that is already showing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        feedbackInput.requestFocus();
        // toggleSoftInput flips the current state, so this opens the keyboard only if it is hidden
        // at this moment.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-decides the button state from the whole text: any non-empty text,
                // even spaces, enables it, and clearing the field disables it again with 66-alpha
                // black rather than the initial faded color.
                String feedbackText = s.toString();
                if (feedbackText != null) {
                    if (feedbackText.length() > 0) {
                        submitBtn.setClickable(true);
                        submitBtn.setEnabled(true);
                        submitBtn.setTextColor(activity.getResources().getColor(R.color.custom_video_size_dialog_btn_text_color));
                    } else {
                        submitBtn.setClickable(false);
                        submitBtn.setEnabled(false);
                        submitBtn.setTextColor(Color.argb(66, 0, 0, 0));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        notNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the dialog closes; HIDE_NOT_ALWAYS leaves it open when
                // it was shown with SHOW_FORCED.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
                // With no options, or no not-now listener, the dialog simply closes.
                View.OnClickListener listener = options == null ? null : options.getNotNowListener();
                if (listener != null) {
                    dialog.dismiss();
                    // The listener receives the clicked button view.
                    listener.onClick(v);
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
                // Two paths: a caller-supplied submit listener, or a direct send from this dialog.
                View.OnClickListener listener = options == null ? null : options.getSubmitListener();
                if (listener != null) {
                    String feedbackText = "" + feedbackInput.getText().toString();
                    // The subject puts the text length in parentheses before the package name,
                    // e.g. text "great app" with package "a.b" gives "(9)a.b".
                    String subject = "(" + feedbackText.length() + ")" + packageName;
                    // Extras are stored before the listener runs so it can read them through its
                    // FeedbackOptions.
                    options.putExtra("report", feedbackText);
                    options.putExtra("subject", subject);
                    listener.onClick(v);
                } else {
                    String feedbackText = feedbackInput.getText().toString();
                    if (feedbackText != null) {
                        String subject = "(" + feedbackText.length() + ")" + packageName;
                        // Direct sending passes a null page; the text has at least one character
                        // because submit is disabled while the field is empty.
                        TimeFormat.sendFeedback(activity, feedbackText, null, subject);
                    }
                }
            }
        });
        // Both listeners are attached after show(); with null options the dialog gets null for
        // both.
        dialog.setOnCancelListener(options == null ? null : options.getCancelListener());
        dialog.setOnDismissListener(options == null ? null : options.getDismissListener());
    }

    /**
     * Supplies the page string attached to feedback; showFeedbackDialog reads it only when submit
     * is pressed.
     */
    public interface PageSource {
        String getPage();
    }

    /**
     * Free-text form whose submit button stays disabled until something is typed; cancelListener
     * hears every way the dialog closes: submit, not now, back key or outside tap.
     */
    public static void showFeedbackDialog(final Activity activity, final PageSource source, final DialogInterface.OnCancelListener cancelListener) {
        View view = inflateSafely(activity, R.layout.dialog_feedback);
        final EditText feedbackInput = view.findViewById(R.id.suggest_feedback_et);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.setView(view)
                .setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String feedbackText = feedbackInput.getText().toString();
                        // The page is read from the source at click time and the subject is a
                        // fixed string resource; the text is non-empty because submit is disabled
                        // while the field is empty.
                        TimeFormat.sendFeedback(activity, feedbackText, source != null ? source.getPage() : null, activity.getResources().getString(R.string.feedback_subject));
                        dialog.dismiss();
                        if (cancelListener != null) {
                            // Submitting also reports through onCancel, so callers should treat it
                            // as "the dialog closed" whatever was chosen.
                            cancelListener.onCancel(dialog);
                        }
                    }
                })
                .setNegativeButton(R.string.feedback_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onCancel(dialog);
                        }
                    }
                }).show();
        // AlertDialog buttons exist only after show(), which is why the builder chain ends in
        // show() before this lookup.
        final TextView button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String feedbackText = s.toString();
                // Any character, whitespace included, enables submit; an empty field disables it.
                if (feedbackText.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The built dialog takes the listener, so callers also hear a cancel by the back key.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
    }

    /**
     * Shows a full-width bar 45dp high, 5dp below the anchor, with the playback position and a
     * resume button, and closes it by itself after ten seconds.
     */
    public static void showResumePopup(final Activity activity, final View anchor, final int position, final int duration, View.OnClickListener listener) {
        final PopupWindow popupWindow = new PopupWindow(activity, null, 0, R.style.popup_window_style);
        View view = View.inflate(activity, R.layout.resume_layout, null);
        TextView msg = view.findViewById(R.id.msg);
        // The two formatted times are joined by a slash and fill the placeholder of
        // resume_time_style.
        msg.setText(activity.getString(R.string.resume_time_style, TimeFormat.formatDuration(position) + '/' + TimeFormat.formatDuration(duration)));
        View resumeButton = view.findViewById(R.id.button);
        // The popup is stored as the button's tag, so the caller's click listener can fetch it
        // with getTag and dismiss it.
        resumeButton.setTag(popupWindow);
        resumeButton.setOnClickListener(listener);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Focusable lets the popup take key events such as back.
        popupWindow.setFocusable(true);
        // Sizes are fixed in pixels: 45dp converted for the screen density, and the full screen
        // width.
        popupWindow.setHeight(DisplayUtils.dpToPx(activity, 45f));
        popupWindow.setWidth(DisplayUtils.getScreenWidth(activity));
        // Posting to the anchor runs the show on its UI thread after the current pass; it is
        // skipped if the activity has gone away in the meantime.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                popupWindow.showAsDropDown(anchor, 0, DisplayUtils.dpToPx(activity, 5f));
            }
        });
        // After 10000 ms the popup is dismissed if still showing; if the user already closed it,
        // isShowing is false and nothing happens.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 10000);
    }

    /**
     * Wraps the page name as "page:<name>", e.g. "player" gives "page:player"; a null or empty
     * name gives no page.
     */
    public static void showPageFeedback(final Activity activity, final String pageName) {
        PageSource source = new PageSource() {
            @Override
            public String getPage() {
                if (!TextUtils.isEmpty(pageName)) {
                    return "page:" + pageName;
                } else {
                    return null;
                }
            }
        };
        // getPage is called once here to choose; a source that would return null is replaced by
        // null, and no cancel listener is passed.
        showFeedbackDialog(activity, source.getPage() == null ? null : source, null);
    }

    /**
     * Always passes a null page and a fixed subject.
     */
    private static void sendFeedbackEmail(Activity activity, String textBody) {
        TimeFormat.sendFeedback(activity, textBody, null, "XCast");
    }

    /**
     * The positive button opens the permission guide only when the activity is a ControlActivity;
     * otherwise it only closes the dialog.
     */
    public static void showBatteryDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.subtitle_dialog);
        View view = View.inflate(activity, R.layout.battery_view, null);
        builder.setView(view).setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked again at click time, since the activity may have started finishing while
                // the dialog was open.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                dialog.dismiss();
                if (activity instanceof ControlActivity) {
                    ((ControlActivity) activity).requestPermissionGuide();
                }
            }
        }).setNegativeButton(R.string.feedback_not_now, null).show();

    }

    /**
     * Two-question form; submit stays disabled until both radio groups have an answer, then sends
     * a report of key:value lines.
     */
    public static void showChoiceFeedbackDialog(final Activity activity, final String protocol, final String url, final String type) {
        View view = View.inflate(activity, R.layout.choice_feedback_layout, null);
        final RadioGroup castGroup = view.findViewById(R.id.cast_group);
        final RadioGroup deviceGroup = view.findViewById(R.id.device_group);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.subtitle_dialog);
        AlertDialog dialog = builder.setView(view)
                .setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The checked button's index among the group's children plus one gives a
                        // 1-based answer, e.g. the second child gives index 1 and the value 2.
                        int castIndex = castGroup.indexOfChild(castGroup.findViewById(castGroup.getCheckedRadioButtonId()));
                        int deviceIndex = deviceGroup.indexOfChild(deviceGroup.findViewById(deviceGroup.getCheckedRadioButtonId()));
                        int restart = castIndex + 1;
                        int reboot = deviceIndex + 1;
                        // Lines are newline-separated "key:value" pairs, e.g. "restart_app:2" then
                        // "reboot_device:1"; a null protocol, url or type appears as the text
                        // null.
                        StringBuffer text = new StringBuffer().append("restart_app:").append(restart).append("\n").
                                append("reboot_device:").append(reboot).append("\n").
                                append("protocol:").append(protocol + "").append("\n").
                                append("page:").append(url).append("\n").
                                append("media_type:").append(type).append("\n");

                        sendFeedbackEmail(activity, text.toString());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        // Until both groups have answers the button is disabled and drawn white at 12% alpha.
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(Color.WHITE);
        button.setAlpha(0.12f);
        button.setEnabled(false);
        // One listener serves both groups and checks both on every change, so the order of
        // answering does not matter.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (castGroup.getCheckedRadioButtonId() != -1 && deviceGroup.getCheckedRadioButtonId() != -1) {
                    button.setEnabled(true);
                    button.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    button.setAlpha(1.0f);
                } else {
                    button.setEnabled(false);
                    button.setTextColor(Color.WHITE);
                    button.setAlpha(0.12f);
                }
            }
        };
        castGroup.setOnCheckedChangeListener(listener);
        deviceGroup.setOnCheckedChangeListener(listener);

    }

    /**
     * Static notice with one OK button; showIssueDialog opens it the first time "yes" is picked.
     */
    public static void showDontWorryDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dont_worry)
                .setView(R.layout.not_worry)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Issue form: a device picker built from a PopupMenu whose title and item id are kept on
     * selectDevice, a "worked before" radio group and free-text fields. Three listeners share the
     * rule that submit is enabled only when a device is picked, an answer is checked and, for
     * "other", the device text is non-empty.
     */
    public static void showIssueDialog(final Activity activity, final String media) {
        View view = View.inflate(activity, R.layout.view_issue, null);
        RadioGroup issueGroup = view.findViewById(R.id.issue_group);
        AppCompatEditText otherDevice = view.findViewById(R.id.other_device);
        AppCompatEditText otherHelpful = view.findViewById(R.id.other_helpful);
        View otherDevicePane = view.findViewById(R.id.other_device_pane);

        final TextView selectDevice = view.findViewById(R.id.select_device);
        // The hint shows until a device is picked; the tag stays null until then, which keeps
        // submit disabled.
        selectDevice.setHint(activity.getString(R.string.select_your_device));
        selectDevice.setText("");

        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.feedback)
                .setView(view).setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();

                        // Report lines are "receiver:" with the picked title, an optional
                        // "otherDeviceInfo:", "workedBefore:" and "otherHelpfulInfo:".
                        sb.append("receiver:").append(selectDevice.getText()).append("\n");
                        // The tag holds the picked menu item id; it is set before submit can be
                        // enabled.
                        if ((int) selectDevice.getTag() == R.id.other && otherDevice.getText() != null) {
                            sb.append("otherDeviceInfo:").append(otherDevice.getText()).append("\n");
                        }
                        int childCount = issueGroup.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = issueGroup.getChildAt(i);
                            if (childAt instanceof RadioButton) {
                                if (((RadioButton) childAt).isChecked()) {
                                    // Only the first child counts as yes; any later checked child,
                                    // e.g. the third, gives no, and the index counts every child,
                                    // radio button or not.
                                    sb.append("workedBefore:").append(i == 0 ? "yes" : "no").append("\n");
                                    break;
                                }
                            }
                        }

                        // When getText is non-null the line is added even if the field is empty.
                        if (otherHelpful.getText() != null) {
                            sb.append("otherHelpfulInfo:").append(otherHelpful.getText()).append("\n");
                        }
                        sendFeedbackEmail(activity, sb.toString());
                        // The analytics label is the typed device text for "other", otherwise the
                        // picked menu title.
                        Analytics.logEvent("FeedbackDialog", "FeedbackInfo", (int) selectDevice.getTag() == R.id.other
                                ? otherDevice.getText() + "" : selectDevice.getText() + "");
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (selectDevice.getTag() != null && (int) selectDevice.getTag() == R.id.other) {
                    button.setEnabled(!TextUtils.isEmpty(otherDevice.getText()));
                } else {
                    button.setEnabled(selectDevice.getTag() != null);
                }
                // The first "yes" swaps this form for the notice and stores no_worry_showed, so
                // later "yes" picks keep the form open; the closed form's input is not sent.
                if (checkedId == R.id.yes) {
                    if (!Preferences.getBoolean("no_worry_showed", false)) {
                        showDontWorryDialog(activity);
                        dialog.dismiss();
                        Preferences.putBoolean("no_worry_showed", true);
                    }
                }
            }
        };
        issueGroup.setOnCheckedChangeListener(listener);
        // Stores the picked title and id on selectDevice; "other" shows the extra field and
        // disables submit until it has text, while any other choice hides and clears it.
        PopupMenu.OnMenuItemClickListener deviceMenuListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectDevice.setText(item.getTitle());
                selectDevice.setTag(item.getItemId());
                if (item.getItemId() == R.id.other) {
                    otherDevicePane.setVisibility(View.VISIBLE);
                } else {
                    otherDevicePane.setVisibility(View.GONE);
                    // Clearing the text can fire the otherDevice watcher, but the tag already
                    // holds a non-other id, so the watcher does nothing.
                    otherDevice.setText("");
                }
                if (item.getItemId() == R.id.other) {
                    button.setEnabled(false);
                } else {
                    // A non-other pick enables submit only when an answer is checked; otherwise
                    // the button keeps its current state.
                    int childCount = issueGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = issueGroup.getChildAt(i);
                        if (childAt instanceof RadioButton) {
                            if (((RadioButton) childAt).isChecked()) {
                                button.setEnabled(true);
                                break;
                            }
                        }
                    }
                }
                return true;
            }
        };
        selectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh PopupMenu is built from device_list on each click; attaching the
                // listener after show still works because item clicks arrive later.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.device_list, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(deviceMenuListener);
            }
        });
        otherDevice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only for "other": submit is enabled when an answer is checked and the typed text
                // is non-empty, and disabled otherwise.
                if (((int) selectDevice.getTag()) == R.id.other) {
                    boolean checked = false;
                    int childCount = issueGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = issueGroup.getChildAt(i);
                        if (childAt instanceof RadioButton) {
                            if (((RadioButton) childAt).isChecked()) {
                                button.setEnabled(!TextUtils.isEmpty(s));
                                checked = true;
                                break;
                            }
                        }
                    }
                    if (!checked) {
                        button.setEnabled(false);
                    }
                }
            }
        });
        // These rows open further screens while the form stays open underneath.
        view.findViewById(R.id.support_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SupportedDevicesDialog(activity).show();
                Analytics.logEvent("FeedbackDialog", "Click", "supported_device");
            }
        });
        view.findViewById(R.id.faq_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(activity, WebActivity.class));
                Analytics.logEvent("FeedbackDialog", "Click", "help");
            }
        });
    }

    /**
     * The checkbox writes always_do to Preferences on every toggle, whichever button is later
     * chosen; it is set up before the context check, so a non-Activity context returns without a
     * dialog.
     */
    public static void showAlwaysDoDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        View view = View.inflate(context, R.layout.always_do, null);
        AppCompatCheckBox checkBox = view.findViewById(com.dalrarix.lib.R.id.checkbox);
        checkBox.setChecked(Preferences.getBoolean("always_do", false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Analytics.logEvent("WebPage", "always_do/" + (isChecked ? "on" : "off"));
                Preferences.putBoolean("always_do", isChecked);
            }
        });
        // AlertDialog needs an Activity window; for a plain context or a finishing activity
        // nothing is shown and neither listener is called.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.convert_this_video)
                .setMessage(R.string.convert_tips)
                .setView(view)
                .setPositiveButton(R.string.convert, positiveListener)
                .setNegativeButton(R.string.donot_convert, negativeListener)
                .show();
    }

    /**
     * Web page feedback: one of three canned issues or free text, with the text field shown only
     * for the "others" answer.
     */
    public static void showWebBrowserFeedbackDialog(final Activity activity, final String url) {

        View view = View.inflate(activity, R.layout.web_browser_feedback, null);
        final EditText feedback = view.findViewById(R.id.feedback);
        // The keyboard follows the field's focus: shown on gaining focus, hidden on losing it.
        feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TimeFormat.setKeyboardVisible(activity, feedback, true);
                } else {
                    TimeFormat.setKeyboardVisible(activity, feedback, false);
                }
            }
        });
        // Hidden until "others" is picked.
        feedback.setVisibility(View.GONE);
        final RadioGroup group = view.findViewById(R.id.issue_group);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.feedback)
                .setView(view).setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int id = group.getCheckedRadioButtonId();
                        String feedbackText;
                        // The three canned answers map to string resources; any other id, "others"
                        // included, sends the trimmed free text, e.g. "  slow  " becomes "slow".
                        switch (id) {
                            case R.id.open_page:
                                feedbackText = activity.getResources().getString(R.string.cannot_open);
                                break;
                            case R.id.media_play:
                                feedbackText = activity.getResources().getString(R.string.not_play_proper);
                                break;
                            case R.id.no_source:
                                feedbackText = activity.getResources().getString(R.string.no_source);
                                break;
                            default:
                                feedbackText = feedback.getText() == null ? "" : feedback.getText().toString().trim();
                                break;
                        }
                        // The page argument carries "url:" plus the url, so a null url gives
                        // "url:null".
                        TimeFormat.sendFeedback(activity, feedbackText, "url:" + url, "XCast v");
                    }
                }).setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Help opens WebActivity with the extra anchor set to "web_play".
                        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("anchor", "web_play"));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any pick enables submit; a RadioGroup selection can change but not be cleared by
                // a tap, so it stays enabled.
                button.setEnabled(true);
                if (checkedId == R.id.others) {
                    feedback.setVisibility(View.VISIBLE);
                    // Focus is requested in a post, after the visibility change, and the focus
                    // listener then shows the keyboard.
                    feedback.post(new Runnable() {
                        @Override
                        public void run() {
                            feedback.requestFocus();
                        }
                    });
                } else {
                    // Clearing focus before hiding makes the focus listener hide the keyboard.
                    feedback.clearFocus();
                    feedback.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each button dismisses the dialog and then tells the WebView's SslErrorHandler to proceed or
     * cancel; the texts are literals, not resources.
     */
    public static void showSslWarningDialog(Activity activity, final SslErrorHandler handler) {
        new AlertDialog.Builder(activity).setTitle("Security Warning")
                .setMessage("Unverified website. There may be some security risks. Do you want to continue?")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.proceed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                })
                .show();
    }
}
