// Stand-in for MoPub SDK's com.mopub.mobileads.MoPubErrorCode: why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL, NETWORK_INVALID_STATE, MISSING_AD_UNIT_ID, ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR, EXPIRED, CANCELLED, UNSPECIFIED;

    public int getIntCode() {
        return ordinal();
    }
}
