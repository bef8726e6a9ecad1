package util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for lists. Grouped lists (recently played) key their groups by a day string in
 * DAY_PATTERN ("yyyy-MM-dd"); the helpers here compare and format such keys.
 */
public final class DateUtil {
    /** Pattern of the day keys of date groups. */
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    private static String todayKey;
    private static String yesterdayKey;

    private DateUtil() {
    }

    /**
     * Refreshes the cached keys of today and yesterday; call when a list is (re)built, so a list
     * opened before midnight is labelled right after it.
     */
    public static synchronized void init() {
        Calendar calendar = Calendar.getInstance();
        todayKey = format(calendar.getTimeInMillis(), DAY_PATTERN);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        yesterdayKey = format(calendar.getTimeInMillis(), DAY_PATTERN);
    }

    /**
     * Formats a time in milliseconds with the pattern in the default locale.
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** True when the day key is today. */
    public static synchronized boolean isToday(String dayKey) {
        if (todayKey == null) {
            init();
        }
        return todayKey.equals(dayKey);
    }

    /** True when the day key is yesterday. */
    public static synchronized boolean isYesterday(String dayKey) {
        if (yesterdayKey == null) {
            init();
        }
        return yesterdayKey.equals(dayKey);
    }

    /** True when the day key can be read as a date. */
    public static boolean canFormat(Context context, String dayKey) {
        return parseDay(dayKey) != null;
    }

    /**
     * The day key written as the user's locale writes dates (e.g. "14/03/2023"); the key itself
     * when it is no date.
     */
    public static String format(Context context, String dayKey) {
        Date date = parseDay(dayKey);
        if (date == null) {
            return dayKey;
        }
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    private static Date parseDay(String dayKey) {
        if (dayKey == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(dayKey);
        } catch (ParseException e) {
            return null;
        }
    }
}
