/*
 * Shared singleton list of found media records. Callers get copies, and clear or addAll notify
 * observers only after the list's lock is released.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;

/** The media found on the page on show; observers hear of every change. */
public class HistoryCache extends Observable {
    private static final HistoryCache INSTANCE = new HistoryCache();
    private final ArrayList<HistoryRecord> records = new ArrayList<>();

    public static HistoryCache getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<HistoryRecord> getRecords() {
        return new ArrayList<>(records);
    }

    public void clear() {
        synchronized (this) {
            records.clear();
        }
        // setChanged is needed, or notifyObservers sends nothing.
        setChanged();
        notifyObservers();
    }

    public void addAll(Collection<HistoryRecord> found) {
        synchronized (this) {
            records.addAll(found);
        }
        setChanged();
        notifyObservers();
    }
}
