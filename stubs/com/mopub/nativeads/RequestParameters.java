// Stand-in for MoPub SDK's com.mopub.nativeads.RequestParameters: the assets a native request asks for.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }

    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        this.desiredAssets = desiredAssets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> desiredAssets = EnumSet.allOf(NativeAdAsset.class);

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            desiredAssets = EnumSet.copyOf(assets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(desiredAssets);
        }
    }
}
