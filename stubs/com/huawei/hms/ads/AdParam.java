// Stand-in for the Huawei ads SDK's com.huawei.hms.ads.AdParam: the targeting of a request (none here).
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
