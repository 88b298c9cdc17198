/*
 * Formats the current date in the device's default time zone.
 */
package aldafen.com.swimming.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** 今天，yyyy-MM-dd */
    public static String getCurrentTime_Today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
