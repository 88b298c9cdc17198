/*
 * Parses the start and end bounds once, when the picker is built. On each show it clamps the
 * requested time into those bounds and builds a dialog with a date picker limited to the range,
 * plus a 24-hour time picker when specific time is on. Confirming formats the picked values and
 * passes them to the ResultHandler, while cancelling calls nothing. The bounds and show's argument
 * accept "yyyy-MM-dd HH:mm" or a bare date, and anything else throws IllegalArgumentException.
 */
package aldafen.com.swimming.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择日期（可带时间）的对话框，范围在 startDateTime 与 endDateTime 之间；
 * 确定后把结果以 "yyyy-MM-dd HH:mm" 交给 ResultHandler。
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Date start;
    private final Date end;
    /**
     * Starts as true, so unless showSpecificTime(false) is called the time picker appears and its
     * hour and minute are returned.
     */
    private boolean specificTime = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startDateTime, String endDateTime) {
        this.context = context;
        this.handler = handler;
        this.start = parse(startDateTime);
        this.end = parse(endDateTime);
    }

    /** 是否同时选择时、分 */
    public void showSpecificTime(boolean show) {
        specificTime = show;
    }

    /** 平台的日期、时间选择器各列本来就不循环滚动；调用方只会关闭循环 */
    public void setIsLoop(boolean isLoop) {
    }

    /** time 为 "yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"，超出范围时取最近的边界 */
    public void show(String time) {
        // Clamping compares full timestamps: with a start at 08:00 and a date-only time for that
        // same day (midnight), the start wins and the pickers open at 08:00.
        Date shown = parse(time);
        if (shown.before(start)) {
            shown = start;
        } else if (shown.after(end)) {
            shown = end;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(shown);

        final DatePicker datePicker = new DatePicker(context);
        datePicker.setMinDate(start.getTime());
        datePicker.setMaxDate(end.getTime());
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        if (specificTime) {
            layout.addView(timePicker);
        }

        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without the time picker the result always ends in 00:00, whatever the
                        // time of the shown value.
                        int hour = specificTime ? timePicker.getCurrentHour() : 0;
                        int minute = specificTime ? timePicker.getCurrentMinute() : 0;
                        // DatePicker months start at 0, hence the +1; all fields are zero-padded
                        // to match FORMAT, so month index 2 is written as 03.
                        handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hour, minute));
                    }
                })
                .show();
    }

    /**
     * Tries the full pattern first, then the date-only one, which yields midnight of that day.
     */
    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time);
            } catch (ParseException e2) {
                throw new IllegalArgumentException("bad date: " + time);
            }
        }
    }
}
