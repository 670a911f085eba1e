/*
 * Reads purchase flags from Preferences, each false by default, and combines them into the checks
 * the app makes for ads and features. PurchaseManager.grantEntitlement writes the same keys, so a
 * key changed here must change there too.
 */
package unnamed;

public class PurchaseEntitlements {
    private static boolean readProFlag() {
        return Preferences.getBoolean("s7vkQunh", false);
    }

    // 去广告
    public static boolean isAdRemoved() {
        return Preferences.getBoolean("VCLJLJL", false);
    }

    public static boolean isPro() {
        return readProFlag();
    }

    // 书签历史：商品 com.torsavia.xcast.bookmarks_history 的购买标记
    public static boolean hasBookmarksHistory() {
        return Preferences.getBoolean("cvlfcf", false);
    }

    // 合并逻辑：是否展示广告（未去广告且非 PRO）
    public static boolean showAds() {
        return !isAdRemoved() && !isPro();
    }

    // 合并逻辑：去广告或书签历史任一已购买
    public static boolean hasRemoveAdOrHistory() {
        return isAdRemoved() || hasBookmarksHistory();
    }

    public static boolean hasRecentVideos() {
        return Preferences.getBoolean("eovlfdljf", false);
    }

    public static boolean hasRemoveAdOrRecent() {
        return isAdRemoved() || hasRecentVideos();
    }

    /**
     * Maps each known SKU to its flag and returns false for any other; these strings must match
     * those PurchaseManager grants, and a null sku throws NullPointerException in the switch.
     */
    public static boolean isPurchased(String sku) {
        switch (sku) {
            case "com.camerasideas.xcast.removead":
                return isAdRemoved();
            case "com.torsavia.xcast.bookmarks_history":
                return hasBookmarksHistory();
            case "com.torsavia.xcast.recent_videos":
                return hasRecentVideos();
            case "com.torsavia.xcast.pro":
                return isPro();
            default:
                return false;
        }
    }
}
