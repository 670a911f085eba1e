package unnamed;

/** What the permission guide shows of the app: its icon and name, and whether auto-start is asked. */
public class PermissionGuideConfig {
    /**
     * Plain fields: until set, they hold 0, null and false.
     */
    public int iconRes;
    public String appName;
    public boolean autoStart;
}
