package unnamed;

/** One app of the cross-promotion list. */
public class PromoApp {
    /**
     * All fields are null until set.
     */
    public String packageName;
    public String marketUrl;
    public String appName;
    public String description;
    public String iconPath;
    public String action;
    public String coverPath;
}
