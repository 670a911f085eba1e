/*
 * Reports a history lookup's status with the records it found.
 */
package unnamed;

import java.util.Vector;

public interface ResultCallback {
    enum ResultStatus {
        SUCCESS,
        FAIL
    }
    void onResult(ResultStatus status, Vector<HistoryRecord> data);
}
