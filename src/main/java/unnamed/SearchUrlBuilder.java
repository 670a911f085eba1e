package unnamed;

import android.util.Patterns;
import android.webkit.URLUtil;

/** Tells an address typed in the URL bar from words to search for. */
public class SearchUrlBuilder {

    /** Appended to input that does not read as an address, making the fallback of normalize. */
    public static final String SUFFIX = ".com";

    /**
     * The trimmed input when it is an address with a scheme or starting with "www."; a bare host
     * such as "example.com" gets "https://" when addScheme is set; anything else gives fallback.
     */
    public static String normalize(String input, boolean addScheme, String fallback) {
        String text = input == null ? "" : input.trim();
        // A space means words to search, not an address.
        if (text.isEmpty() || text.contains(" ")) {
            return fallback;
        }
        if (URLUtil.isNetworkUrl(text) || text.startsWith("www.")) {
            return text;
        }
        if (text.contains(".") && Patterns.WEB_URL.matcher(text).matches()) {
            return addScheme ? "https://" + text : text;
        }
        return fallback;
    }
}
