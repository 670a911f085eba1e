/*
 * Mutable title-and-URL pair; either may be null, and HistoryAdapter shows the URL when the title
 * is empty.
 */
package unnamed;

/** One visited page of the browsing history. */
public class HistoryEntry {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
