/*
 * Loads the host list into a lowercase set once, on the first getInstance. shouldBlock tests the
 * URL's host and each of its parent domains against that set. Blocked requests are given
 * emptyResponse.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.torsavia.cast.xcast.MyApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Blocks requests to the ad hosts listed in the asset blocked_hosts.txt (one host a line, "#"
 * starts a comment); a listed host blocks its subdomains too.
 */
public class AdBlocker {
    private static final String HOSTS_FILE = "blocked_hosts.txt";
    private static AdBlocker instance;

    /**
     * Entries are lowercased and trimmed of surrounding spaces.
     */
    private final Set<String> hosts = new HashSet<>();

    public static synchronized AdBlocker getInstance() {
        if (instance == null) {
            instance = new AdBlocker();
        }
        return instance;
    }

    private AdBlocker() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MyApplication.getContext().getAssets().open(HOSTS_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim().toLowerCase();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    hosts.add(line);
                }
            }
        } catch (IOException e) {
            // A read failure is logged, not thrown; hosts read before it stay in the set, and the
            // file is never read again.
            Analytics.getInstance().logException(MyApplication.getContext(), "AdBlocker", e, false);
        }
    }

    public boolean shouldBlock(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        // A null URL, or one with no host such as a relative one, is not blocked.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        while (true) {
            if (hosts.contains(host)) {
                return true;
            }
            // Strips the leftmost label on each turn: ads.example.com tests ads.example.com, then
            // example.com, then com, and returns false once no dot is left.
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    /** What a blocked request gets instead of the resource. */
    public WebResourceResponse emptyResponse() {
        // A new empty stream on each call, since a stream can be read only once.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
