/*
 * Builds three seven-item lists for the booking page: full dates, month-day labels and weekday
 * names. Each list starts today and steps one day at a time, so items at the same index describe
 * the same day.
 */
package aldafen.com.swimming.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 预约页的七天：从今天起连续七天。
 */
public class DateUtils {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** 七天的日期，yyyy-MM-dd（请求里的 day） */
    public static List<String> getDate() {
        return format("yyyy-MM-dd");
    }

    /** 七天的显示文字，MM-dd */
    public static List<String> getSevendate() {
        return format("MM-dd");
    }

    /** 七天各是星期几 */
    public static List<String> get7week() {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK,
            // which starts with Sunday.
            list.add(WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    private static List<String> format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            list.add(sdf.format(c.getTime()));
            // Adding to DAY_OF_MONTH rolls over months and years, so the last day of a month is
            // followed by day 01 of the next.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }
}
