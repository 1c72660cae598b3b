/*
 * Converts between day strings, epoch milliseconds and weekday targets, using the device's default
 * time zone except where UTC is set.
 */
package am.app.busticks.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Parses yyyy-MM-dd as local midnight in the default time zone; an unparseable string is
     * logged and yields 0, the epoch.
     */
    public static Long dateToMilliseconds(String date) {
        Long milliseconds = 0L;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            milliseconds = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    public static String getFormattedDate(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(milliseconds));
    }

    /**
     * Parses the day with dateToMilliseconds, so a bad string starts the search from the epoch.
     */
    public static long getNextFirstWeekDate(String date, String repeatWeek) {
        return getNextFirstWeekDate(dateToMilliseconds(date), repeatWeek);
    }

    /**
     * Setting DAY_OF_MONTH to one past today relies on Calendar leniency to roll into the next
     * month or year; the time of day is kept from now.
     */
    public static long getNextDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) + 1);
        return calendar.getTimeInMillis();
    }

    public static long getNextFirstWeekDate(long milliseconds, String repeatWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        int repeatDay;
        // Any string other than the six listed, including Sat, selects Saturday.
        switch (repeatWeek) {
            case "Mon":
                repeatDay = Calendar.MONDAY;
                break;
            case "Tue":
                repeatDay = Calendar.TUESDAY;
                break;
            case "Wed":
                repeatDay = Calendar.WEDNESDAY;
                break;
            case "Thu":
                repeatDay = Calendar.THURSDAY;
                break;
            case "Fri":
                repeatDay = Calendar.FRIDAY;
                break;
            case "Sun":
                repeatDay = Calendar.SUNDAY;
                break;
            case "Sat":
            default:
                repeatDay = Calendar.SATURDAY;
                break;
        }

        // Steps forward one day at a time, so the result is zero to six days ahead with the same
        // time of day; a Wednesday with Fri advances two days, and a Friday comes back unchanged.
        while (calendar.get(Calendar.DAY_OF_WEEK) != repeatDay) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Reads the input as UTC and hands its instant to Utils.formatDate; on a parse failure the
     * original string is returned unchanged.
     */
    public static String dateByTimezone(String utcDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = simpleDateFormat.parse(utcDate);
            return Utils.formatDate(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcDate;
    }

    public static Long getCurrentTimeMillis(){
        return System.currentTimeMillis();
    }
}
