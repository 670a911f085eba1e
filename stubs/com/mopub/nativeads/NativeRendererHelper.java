// Stand-in for MoPub SDK's com.mopub.nativeads.NativeRendererHelper: puts text and the privacy
// information icon into a native ad's views.
package com.mopub.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeRendererHelper {
    public static void addTextView(TextView textView, String contents) {
        if (textView != null) {
            textView.setText(contents);
        }
    }

    public static void addPrivacyInformationIcon(ImageView privacyIcon, String imageUrl, final String clickThroughUrl) {
        if (privacyIcon == null) {
            return;
        }
        if (imageUrl == null) {
            // Without an image URL this stub shows the system info icon, whereas MoPub shows its
            // own privacy information icon.
            privacyIcon.setImageResource(android.R.drawable.ic_dialog_info);
        } else {
            NativeImageHelper.loadImageView(imageUrl, privacyIcon);
        }
        privacyIcon.setOnClickListener(clickThroughUrl == null ? null : v -> v.getContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        privacyIcon.setVisibility(View.VISIBLE);
    }
}
