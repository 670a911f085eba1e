package unnamed;

import java.util.Map;

/** Reads a value from an extras map. */
public class MapUtils {
    /** The value under key, or defaultValue when the map has none (or holds null there). */
    public static <T> T get(Map<String, ? extends T> map, String key, T defaultValue) {
        // A null map reads as empty, so callers need no check of their own.
        T value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value;
    }
}
