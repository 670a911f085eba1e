/*
 * Builds the fixed list of starter sites, each with a title, a web address and a drawable resource
 * for its icon.
 */
package unnamed;

import com.torsavia.cast.xcast.R;

import java.util.ArrayList;

/** The sites on the browser's home grid. */
public class HomeItem {

    /**
     * Immutable: every field is final and set once in the constructor.
     */
    public static class HomeItemData {
        public final String title;
        public final String url;
        public final int iconRes;

        public HomeItemData(String title, String url, int iconRes) {
            this.title = title;
            this.url = url;
            this.iconRes = iconRes;
        }
    }

    public static ArrayList<HomeItemData> getDefaultItems() {
        // A new list is built on each call, so callers may reorder or trim it without affecting
        // later calls.
        ArrayList<HomeItemData> items = new ArrayList<>();
        // Entries are added in a fixed order, which the returned list keeps.
        items.add(new HomeItemData("YouTube", "https://m.youtube.com", R.drawable.site_youtube));
        items.add(new HomeItemData("Vimeo", "https://vimeo.com", R.drawable.site_vimeo));
        items.add(new HomeItemData("Dailymotion", "https://www.dailymotion.com", R.drawable.site_dailymotion));
        items.add(new HomeItemData("Twitch", "https://m.twitch.tv", R.drawable.site_twitch));
        items.add(new HomeItemData("Facebook", "https://m.facebook.com", R.drawable.site_facebook));
        items.add(new HomeItemData("Instagram", "https://www.instagram.com", R.drawable.site_instagram));
        items.add(new HomeItemData("Twitter", "https://mobile.twitter.com", R.drawable.site_twitter));
        items.add(new HomeItemData("Google", "https://www.google.com", R.drawable.site_google));
        return items;
    }
}
