package unnamed;

import java.util.Calendar;

/** Calendar days in the phone's time zone. */
public class DayUtils {
    public static boolean isSameDay(long time1, long time2) {
        return startOfDay(time1) == startOfDay(time2);
    }

    /** The first millisecond of the day the time falls on. */
    public static long startOfDay(long time) {
        // Uses the phone's current time zone, so two times can compare differently after the zone
        // changes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // HOUR_OF_DAY is the 24-hour field; HOUR would leave the afternoon at noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
