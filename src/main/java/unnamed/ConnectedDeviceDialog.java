/*
 * Shows a dialog with the connected cast device's name and services and the title of the video
 * about to be cast. Its start button hands the positive click to the caller's listener, and cancel
 * only dismisses. show inflates the layout, keeps the views in fields, displays and styles the
 * dialog, and only then calls bindInfo, which depends on those fields being set.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavia.cast.core.device.ConnectableDevice;
import com.torsavia.cast.xcast.R;

public class ConnectedDeviceDialog {

    private Activity activity;
    private ConnectableDevice device;
    private MediaItem video;

    private ImageView coverView;
    private TextView nameView;
    private TextView subtitleView;
    private TextView titleView;

    public ConnectedDeviceDialog(Activity activity, ConnectableDevice device, MediaItem video) {
        this.activity = activity;
        this.device = device;
        this.video = video;
    }

    /**
     * Each call builds a new dialog and rebinds the view fields. As with any Android dialog, it
     * needs the UI thread and a live activity.
     */
    @SuppressWarnings("ConstantConditions")
    public void show(DialogInterface.OnClickListener listener) {

        View dialogView = View.inflate(activity, R.layout.connected_device, null);

        coverView = dialogView.findViewById(R.id.cover);
        nameView = dialogView.findViewById(R.id.name);
        subtitleView = dialogView.findViewById(R.id.subtitle);
        // This title id comes from the library's R rather than the app's, so the connected_device
        // layout must use that library id.
        titleView = dialogView.findViewById(com.dalrarix.lib.R.id.title);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.dialog_dkt)
                .setView(dialogView)
                .setPositiveButton(R.string.start_cast, listener)
                .setNegativeButton(R.string.cancel, null)
                .show();

        // AlertDialog creates its buttons only once it is shown, which is why the button and
        // window styling follows the builder's show call.
        Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveBtn.setTextColor(Color.WHITE);
        if (positiveBtn != null) {
            positiveBtn.setBackgroundResource(R.drawable.yellow_rect);
        }

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#212121")));
        }

        bindInfo();
    }

    /**
     * With no device it returns early, so the layout's default texts stay in place. A null video
     * gives an empty name.
     */
    private void bindInfo() {
        if (device == null) {
            return;
        }

        coverView.setImageResource(R.drawable.web_video_place_holder);
        titleView.setText(device == null ? "" : device.getFriendlyName());
        subtitleView.setText(device == null? "" : device.getConnectedServiceNames());
        nameView.setText(video == null ? "" : video.getTitle());
    }
}
