/*
 * Static helpers that turn times into display strings and parse them back. Most methods take Unix
 * time in seconds as an int and multiply it by 1000L before formatting, while getDayOfCurrentWeek
 * and getDate take milliseconds. getDisplayTime ties them together: it tries isToday, then
 * getDayOfCurrentWeek, and otherwise falls back to a month-day pattern. Every SimpleDateFormat is
 * built per call with the default locale and time zone, so no formatter state is shared between
 * calls.
 */
package com.branetra.schoolyard.utils;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import com.branetra.schoolyard.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

    /**
     * Returns the time of the current moment as 24-hour hours and minutes, e.g. 14:05.
     */
    public static String getSystemCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String curTime = format.format(new Date(System.currentTimeMillis()));
        return curTime;
    }

    /**
     * 判断是否为当前 周，是则返回星期几（1-7），否则返回 -1
     */
    @SuppressWarnings({"MagicConstant", "WeakerAccess"})
    public static int getDayOfCurrentWeek(long time) {
        // -1 is returned for days after today or before this week's Monday; weeks run Monday to
        // Sunday.
        int dayWeek = -1;
        /** 获取指定日期 */
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(new Date(time));
        // Both calendars are cut to midnight so only the calendar day is compared, not the time of
        // day.
        timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
        timeCalendar.set(Calendar.MINUTE, 0);
        timeCalendar.set(Calendar.SECOND, 0);
        timeCalendar.set(Calendar.MILLISECOND, 0);
        /** 获取当前时间 */
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        // after() is true only for a day later than today, so today itself and earlier days go on
        // to the Monday check.
        boolean isNow =  timeCalendar.after(nowCalendar);
        if (!isNow) {
            int mondayPlus = -1;
            // Maps Calendar's Sunday-first numbering (Sunday=1) to Monday=1 through Sunday=7.
            int nowCalendarDay = nowCalendar.get(Calendar.DAY_OF_WEEK);
            switch (nowCalendarDay) {
                case Calendar.SUNDAY:
                    nowCalendarDay = 7;
                    break;
                case Calendar.MONDAY:
                    nowCalendarDay = 1;
                    break;
                case Calendar.TUESDAY:
                    nowCalendarDay = 2;
                    break;
                case Calendar.WEDNESDAY:
                    nowCalendarDay = 3;
                    break;
                case Calendar.THURSDAY:
                    nowCalendarDay = 4;
                    break;
                case Calendar.FRIDAY:
                    nowCalendarDay = 5;
                    break;
                case Calendar.SATURDAY:
                    nowCalendarDay = 6;
                    break;
            }
            /** 当前时间周一 */
            Calendar monday = (Calendar) nowCalendar.clone();
            // Steps back to this week's Monday; e.g. on a Wednesday nowCalendarDay is 3,
            // mondayPlus is -2 and monday becomes Monday midnight. On a Monday no shift is needed.
            if (nowCalendarDay > 1) {
                mondayPlus = 1 - nowCalendarDay;
                monday.add(Calendar.DATE, mondayPlus);
            }
            boolean n = timeCalendar.before(monday); // 指定日期 早于 当前日期周一
            // A day from Monday through today gets its 1-7 index; e.g. a Tuesday time checked on a
            // Wednesday returns 2.
            if (!n) {
                int dayOfWeek = timeCalendar.get(Calendar.DAY_OF_WEEK);
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        dayOfWeek = 7;
                        break;
                    case Calendar.MONDAY:
                        dayOfWeek = 1;
                        break;
                    case Calendar.TUESDAY:
                        dayOfWeek = 2;
                        break;
                    case Calendar.WEDNESDAY:
                        dayOfWeek = 3;
                        break;
                    case Calendar.THURSDAY:
                        dayOfWeek = 4;
                        break;
                    case Calendar.FRIDAY:
                        dayOfWeek = 5;
                        break;
                    case Calendar.SATURDAY:
                        dayOfWeek = 6;
                        break;
                }
                return dayOfWeek;
            }
        }
        return dayWeek;
    }

    /**
     * 判断 时间差 是否小于 一分钟
     */
    public static boolean isLessOneMinutes(int timeBefore, int timeNow) {
        // Both arguments are seconds; a negative difference, where timeBefore is later than
        // timeNow, also counts as under a minute.
        if (timeNow - timeBefore < 60) {
            return true;
        }
        return false;
    }

    /**
     * 判断指定时间是否为今天
     */
    public static boolean isToday(int timeNow) {
        // The days are compared as yyyy-MM-dd strings in the default time zone; multiplying by
        // 1000L makes the product a long, so large second values do not overflow int.
        String time = getDate(System.currentTimeMillis(), "yyyy-MM-dd");
        String t1 = getDate(timeNow * 1000L, "yyyy-MM-dd");
        return time.equals(t1);
    }

    /**
     * 判断指定时间是否大于当前时间
     */
    public static boolean isOverNow(int t) {
        // Truncates the current milliseconds to whole seconds to match the seconds-based argument.
        int now = (int) (System.currentTimeMillis() / 1000);
        return t > now;
    }


    public static String getHHMM(int timeNow) {
        return getDate(timeNow * 1000L, "HH:mm");
    }

    public static String getChatDate(int timeNow) {
        return getDate(timeNow * 1000L, "yyyy-MM-dd");
    }

    /**
     * 按指定格式格式化时间
     */
    public static String getDate(long time, String formate) {
        // time is in milliseconds; formate is any SimpleDateFormat pattern, and an invalid pattern
        // makes the constructor throw IllegalArgumentException.
        Date date = new Date(time);
        SimpleDateFormat simpleDate = new SimpleDateFormat(formate);
        String currentDate = simpleDate.format(date);
        return currentDate;
    }

    /**
     * Builds a date picker that opens on today's date; the picked date is written into view as
     * year-month-day.
     */
    public static Dialog GetDateDialog(Context context, final TextView view) {
        Calendar c = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1; no zero padding is added, so
                // month 2 and day 5 end in "-3-5".
                view.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        };

        Dialog DateDialog = new DatePickerDialog(context, mDateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        return DateDialog;
    }

    /**
     * 根据时间获取时间显示格式
     */
    public static String getDisplayTime(int time) {
        String timeDisplay = "";
        // Today is checked first, so the weekday branch only ever sees earlier days of the current
        // week.
        if (isToday(time)) {
            timeDisplay = "今天 " + getHHMM(time);
        } else {
            int week = getDayOfCurrentWeek(((long) time) * 1000);
            if (week == -1) {
                // Outside the current week, or for a future day, month, day and time are shown
                // instead of a weekday name.
                timeDisplay = getDate(time * 1000L, "MM-dd HH:mm");
            } else {
                String hour = getHHMM(time);
                switch (week) {
                    case 1:
                        timeDisplay = "星期一 " + hour;
                        break;
                    case 2:
                        timeDisplay = "星期二 " + hour;
                        break;
                    case 3:
                        timeDisplay = "星期三 " + hour;
                        break;
                    case 4:
                        timeDisplay = "星期四 " + hour;
                        break;
                    case 5:
                        timeDisplay = "星期五 " + hour;
                        break;
                    case 6:
                        timeDisplay = "星期六 " + hour;
                        break;
                    case 7:
                        timeDisplay = "星期天 " + hour;
                        break;
                    default:
                        break;
                }
            }
        }
        return timeDisplay;
    }

    /**
     * Turns a count of seconds into hh:mm:ss; e.g. 3725 gives hour 1, minute 2, second 5, so
     * "01:02:05". Negative values give an empty string, and hours above 99 print more digits.
     */
    public static String formatTimeToStr(int value) {
        String s = "";
        if (value < 0)
            return s;
        int hour = value / 3600;
        int minute = (value - hour * 3600) / 60;
        int second = value - hour * 3600 - minute * 60;
        String hourStr = "";
        if (hour >= 0 && hour <= 9)
            hourStr = "0" + hour;
        else
            hourStr = hour + "";
        s = hourStr;
        if (minute >= 0 && minute <= 9)
            s += ":0" + minute;
        else
            s += ":" + minute;
        if (second >= 0 && second <= 9)
            s += ":0" + second;
        else
            s += ":" + second;
        return s;
    }

    /**
     * 按指定格式格式化日期
     */
    public static String formatDate(String date, String format) {
        // date must match yyyy-MM-dd HH:mm:ss, since it goes through formatStrDate before being
        // reformatted with format.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(formatStrDate(date));
    }

    /**
     * 发布的时间字符串格式化Date
     */
    public static Date formatStrDate(String date) {
        // Returns null after printing the stack trace when the string does not parse.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateTime = sdf.parse(date);
            return dateTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得星期
     */
    public static String getWeek(Context context, Date date) {
        String[] weeks = context.getResources().getStringArray(
                R.array.week);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so the index is 0 for Sunday through 6 for
        // Saturday; R.array.week must hold seven names starting with Sunday.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];
    }
}
