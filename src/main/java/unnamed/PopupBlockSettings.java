/*
 * Holds the popup-blocking switch as an eagerly created singleton: the stored value is read once
 * when the class loads, defaulting to enabled, and each change is kept in memory and written to
 * preferences.
 */
package unnamed;

public class PopupBlockSettings {
    private boolean popupBlockEnabled;

    private static final String POPUP_BLOCK_ENABLED_KEY = "fjdfdlf";

    private static PopupBlockSettings instance = new PopupBlockSettings();

    private PopupBlockSettings() {
        popupBlockEnabled = Preferences.getBoolean(POPUP_BLOCK_ENABLED_KEY, true);
    }

    public static PopupBlockSettings getInstance() {
        return instance;
    }

    public boolean getPopupBlockEnabled() {
        return popupBlockEnabled;
    }

    public void setPopupBlockEnabled(boolean enable) {
        popupBlockEnabled = enable;
        Preferences.putBoolean(POPUP_BLOCK_ENABLED_KEY, enable);
    }
}
