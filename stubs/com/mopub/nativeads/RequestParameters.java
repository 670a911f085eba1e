// Stand-in for MoPub SDK's com.mopub.nativeads.RequestParameters: the assets a native request asks
// for. The stand-in ad server answers with what was configured for the ad unit, so it reads none.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }

    public static class Builder {
        /**
         * Ignored here; MoPub sends these assets.
         */
        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
