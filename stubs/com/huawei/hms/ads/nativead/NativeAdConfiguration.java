// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.nativead.NativeAdConfiguration: request
// options; the stand-in's ads are local, so they change nothing.
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {
    public static class Builder {
        public Builder setReturnUrlsForImages(boolean returnUrls) {
            return this;
        }

        public Builder setRequestMultiImages(boolean multiImages) {
            return this;
        }

        public Builder setChoicesPosition(int position) {
            return this;
        }

        public Builder setMediaDirection(int direction) {
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
