package unnamed;

/** Gets the back key before its activity does. */
public interface BackPressListener {
    /** True when the press was used up. */
    boolean handleBackPress();
}
