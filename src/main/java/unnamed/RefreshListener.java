package unnamed;

/** Told when the control screen rebuilds its device list, to show the current state again. */
public interface RefreshListener {
    /**
     * Takes no arguments, so implementations read the current state themselves.
     */
    void onRefresh();
}
