// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.ChoicesView: the ad-choices slot, a plain FrameLayout.
package com.huawei.hms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class ChoicesView extends FrameLayout {
    public ChoicesView(Context context) {
        super(context);
    }
}
