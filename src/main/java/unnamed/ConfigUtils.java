package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote configuration. There is no config server here, so each key answers its local default:
 * the value below, else the caller's default.
 */
public class ConfigUtils {
    /**
     * Only keys put here answer something other than the caller's default.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        // Interstitial sources in the order they are tried: "h" is Huawei.
        DEFAULTS.put("splashOrder", "h");
    }

    public static String getString(String key, String defaultValue) {
        String value = DEFAULTS.get(key);
        return value != null ? value : defaultValue;
    }
}
