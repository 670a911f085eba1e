/*
 * Immutable description of one receiver kind for display: a title, a description and a resource
 * id, each set once in the constructor and read back through its getter.
 */
package unnamed;

/** One kind of receiver the app casts to. */
public class SupportedItem {
    private final String title;
    private final String description;
    private final int iconRes;

    public SupportedItem(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }
}
