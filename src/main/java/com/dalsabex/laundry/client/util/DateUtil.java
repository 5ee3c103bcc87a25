/*
 * Formats, parses and compares dates for display, using SimpleDateFormat patterns and Calendar
 * arithmetic in the device time zone unless a method sets GMT+8. Parsing goes through
 * parseToMillis, which turns any failure into -1, and the day-difference and relative-label
 * methods build on it and on local midnights. The relative labels read the current clock, so the
 * same input gives different text over time. Each call creates its own formatter, so no formatter
 * state is shared between calls.
 */
package com.dalsabex.laundry.client.util;

import com.common.utils.FileUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间相关工具类
 */
public class DateUtil {

    public final static String DATE_FORMAT = "yyyy-MM-dd";

    public final static String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";

    public final static String DATE_MINUTE_ZONE_FORMAT = "yyyy-MM-dd HH:mmZ";

    public final static String DATE_SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public final static String DATE_MILLIS_ZONE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";

    public final static String DATE_ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public final static String TIME_SECOND_FORMAT = "HH:mm:ss";

    public final static String TIME_MILLIS_FORMAT = "HH:mm:ss.SS";

    public final static String DATE_DOT_FORMAT = "yyyy.MM.dd";

    public final static String MONTH_DAY_CN_FORMAT = "MM月dd日";

    public final static String MONTH_DAY_MINUTE_FORMAT = "MM-dd HH:mm";

    public final static String YEAR_MONTH_FORMAT = "yyMM";

    public final static String TIME_MINUTE_FORMAT = "HH:mm";

    public final static String DAY_CN_FORMAT = "M月d日";

    public final static String DATE_DOT_SECOND_FORMAT = "yyyy.MM.dd HH:mm:ss";

    public final static String DATE_SLASH_SECOND_FORMAT = "yyyy/MM/dd HH:mm:ss";
    
    public final static String DATE_LINE_BREAK_FORMAT = "yyyy-MM-dd\nHH:mm";
    
    public final static String DATE_DOT_MINUTE_FORMAT = "yyyy.MM.dd HH:mm";
    
    public final static String DATE_COMPACT_FORMAT = "yyyyMMdd";

    /**
     * 将当前时间格式化成某个格式输出
     * @param format yyyy-MM-dd HH:mm:ss 等
     */
    public static String formatNow(String format) {
        Date date = new Date(System.currentTimeMillis());
        // The fixed locale only changes text fields such as month or weekday names; numeric
        // patterns like yyyy-MM-dd print the same in any locale.
        return new SimpleDateFormat(format, Locale.SIMPLIFIED_CHINESE).format(date);
    }

    /**
     * 将毫秒数转化成指定格式
     */
    public static String formatMillis(long millis, String pattern) {
        // Uses the default locale and the device time zone, so the same millis can print a
        // different wall time on a device set to another zone.
        DateFormat df = new SimpleDateFormat(pattern);
        return df.format(new Date(millis));
    }

    /**
     * 字符串是否可以根据 指定格式转换成日期类型
     * dateValue 类似 “2014-12-1 2:3:4” 也能转换成功
     */
    public static boolean isParsable(String dateValue, String format) {
        // Any negative result counts as unparsable, so a valid date before the 1970 epoch also
        // gives false.
        return parseToMillis(dateValue, format) > -1;
    }

    /**
     * 将指定格式的日期字符串转换成毫秒数
     */
    public static long parseToMillis(String dateStr, String format) {
        SimpleDateFormat sdf = null;
        // -1 is the value returned for null, empty or unparsable input; a ParseException is
        // swallowed rather than passed on.
        long millis = -1;
        if (dateStr == null || dateStr.length() == 0)
            return millis;
        try {
            // SimpleDateFormat is lenient by default, which is why single-digit fields parse, and
            // out-of-range fields roll over, so month 13 becomes January of the next year.
            sdf = new SimpleDateFormat(format);
            millis = sdf.parse(dateStr).getTime();
        } catch (ParseException ignored) {
        }
        return millis;
    }

    /**
     * 计算指定格式的字符串之间，相差的天数
     */
    public static int daysBetweenStrings(String date1, String date2, String format){
        long d1 = parseToMillis(date1, format);
        long d2 = parseToMillis(date2, format);
        // A string that fails to parse becomes -1 and is counted as the last millisecond before
        // the epoch instead of being reported.
        return daysBetween(d1, d2);
    }


    /**
     * 计算两个毫秒时间之间，相差的天数
     */
    public static int daysBetween(long millis1, long millis2){
        // Both instants are moved to the start of their local day before subtracting, so only
        // calendar days count. For example, 23:00 one day and 01:00 the next are 2 hours apart yet
        // give 1, while 00:30 and 23:30 on the same day give 0. The result is positive when
        // millis2 falls on the later day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time1 = cal.getTimeInMillis();
        cal.setTimeInMillis(millis2);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time2 = cal.getTimeInMillis();
        // 1000 * 3600 * 24 is 86,400,000, well within int range; the day count is cast back to
        // int.
        return (int) ((time2 - time1) / (1000 * 3600 * 24));

    }

    /**
     * 获取当前日期时间
     *
     * @return String
     */
    public static String currentDateTime() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. No field is zero-padded, so seven minutes
        // and two seconds past nine prints as 9:7:2.
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY)
                + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
    }

    /**
     * 把服务器取回的UNIX时间戳转化成指定的格式
     *
     * @param time   服务器时间字符串
     * @param format 格式
     */
    public static String formatTimestamp(String time, String format) {
        // The server value is in seconds, so it is scaled by 1000 to the milliseconds that Date
        // expects.
        Long dateLong = FileUtils.parseLong(time, 0L) * 1000;
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.SIMPLIFIED_CHINESE);
        return sf.format(new Date(dateLong));
    }

    /**
     * 获取当天零点时间戳
     */
    public static long todayStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
    
    /**
     * 将秒级时间戳格式化
     *
     * @param timestamp 秒级时间戳
     * @return 格式 HH:mm yyyy-MM-dd
     */
    public static String formatGmt8DateTime(long timestamp){
        Calendar c = Calendar.getInstance();
        // The argument is in seconds. The formatter's time zone is what makes the text show GMT+8
        // wall time, because setting the calendar's zone leaves its instant unchanged; timestamp
        // 0, for example, prints 08:00 before the date part.
        c.setTimeInMillis(timestamp * 1000);
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm yyyy-MM-dd");
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }
    
    /**
     * Works like formatGmt8DateTime, also taking seconds, but prints month and day before hour and
     * minute.
     */
    public static String formatGmt8ShortTime(long timesetamp){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timesetamp * 1000);
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }
    
    /**
     * Unlike the two methods above, this one takes milliseconds rather than seconds.
     */
    public static String formatGmt8(long timestamp, String format){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }

    /**
     * 获取人性化的几秒前，几小时前等信息
     *
     * @param time 时间毫秒数
     */
    public static String friendlyTimeAgoCn(long time) {
        // Thresholds apply to elapsed time, not calendar days. Under a minute, including a future
        // time where the difference is negative, shows "1分钟前"; 90 minutes truncates to "1小时前"; 30
        // hours shows "昨天" plus the hour and minute even when the time fell two calendar days
        // back; from three days on only the month and day are shown.
        long displaycurTime = System.currentTimeMillis();
        long delt = displaycurTime - time;
        if (delt < 60 * 1000) {
            return "1分钟前";
        } else if (delt < 60 * 60 * 1000) {
            delt = delt / 1000 / 60;
            return delt + "分钟前";
        } else if (delt < 24 * 60 * 60 * 1000) {
            delt = delt / 1000 / 60 / 60;
            return delt + "小时前";
        } else if (delt < (2 * 24 * 60 * 60 * 1000)) {
            return "昨天 " + formatMillis(time, TIME_MINUTE_FORMAT);
        } else if (delt < (3 * 24 * 60 * 60 * 1000)) {
            return "前天 " + formatMillis(time, TIME_MINUTE_FORMAT);
        } else {
            return formatMillis(time, MONTH_DAY_CN_FORMAT);
        }
    }
    
    /**
     * 获取人性化的几天后等信息
     * @param time 时间毫秒数
     * @return 今天、明天、后天、N天前 或 N天后
     */
    public static String relativeDayLabel(long time){
        long displaycurTime = System.currentTimeMillis();
        // Formatting now as yyyy-MM-dd and parsing it back drops the time of day, which gives
        // local midnight, the same value todayStartMillis computes.
        long day = parseToMillis(formatMillis(displaycurTime, DATE_FORMAT), DATE_FORMAT);
        long delta = time - day;
        // delta is measured from today's midnight. Exactly midnight gives delta 0, which shows
        // "今天". 3.5 days ahead shows "3天后".
        if(delta >= 0 && delta < 24 * 60 * 60 * 1000){
            return "今天";
        }else if(delta > 0 && delta < 2 * 24 * 60 * 60 * 1000){
            return "明天";
        }else if(delta > 0 && delta < 3 * 24 * 60 * 60 * 1000){
            return "后天";
        }else if(delta < 0){
            // The +1 counts any time before today's midnight as at least one day back, and the -1
            // keeps yesterday's midnight at one. For example, yesterday at noon gives 12 hours,
            // so 0 + 1 = "1天前".
            long d = ((-delta - 1) / (24 * 60 * 60 * 1000) + 1);
            return d + "天前";
        }else {
            // From three days ahead the count rounds down, so 4 days and 23 hours shows "4天后".
            long d = delta / (24 * 60 * 60 * 1000);
            return d +"天后";
        }
    }

    /**
     * 获取人性化的几秒前，几小时前等信息
     *
     * @param time 时间毫秒数
     */
    public static String friendlyTimeAgo(long time) {
        long displaycurTime = System.currentTimeMillis();
        // Uses the same thresholds as friendlyTimeAgoCn; only the fallback for three days or more
        // differs, adding hour and minute to the month and day.
        long delt = displaycurTime - time;
        if (delt < 60 * 1000) {
            return "1分钟前";
        } else if (delt < 60 * 60 * 1000) {
            delt = delt / 1000 / 60;
            return delt + "分钟前";
        } else if (delt < 24 * 60 * 60 * 1000) {
            delt = delt / 1000 / 60 / 60;
            return delt + "小时前";
        } else if (delt < (2 * 24 * 60 * 60 * 1000)) {
            return "昨天 " + formatMillis(time, TIME_MINUTE_FORMAT);
        } else if (delt < (3 * 24 * 60 * 60 * 1000)) {
            return "前天 " + formatMillis(time, TIME_MINUTE_FORMAT);
        } else {
            return formatMillis(time, MONTH_DAY_MINUTE_FORMAT);
        }
    }

    /**
     * 获取人性化的几秒前，几小时前等信息
     *
     * @param time 时间毫秒数
     */
    public static String shortTimeAgo(long time) {
        // Under a minute, including a future time, shows "刚刚". From a full day on, the yesterday
        // labels are skipped and month, day, hour and minute are shown directly.
        long displaycurTime = System.currentTimeMillis();
        long delt = displaycurTime - time;
        if (delt < 60 * 1000) {
            return "刚刚";
        } else if (delt < 60 * 60 * 1000) {
            delt = delt / 1000 / 60;
            return delt + "分钟前";
        } else if (delt < 24 * 60 * 60 * 1000) {
            delt = delt / 1000 / 60 / 60;
            return delt + "小时前";
        } else {
            return formatMillis(time, MONTH_DAY_MINUTE_FORMAT);
        }
    }
    
    /**
     * 获取当前时间
     */
    public static Date now() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }
    
    /**
     * 给指定日期增加一天
     */
    public static Date addOneDay(Date date) {
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into the month and year, so the last day of a month plus one gives
        // the first day of the next month.
        calendar.add(Calendar.DATE, 1);
        date = calendar.getTime();
        return date;
    }
    
    /**
     * 给指定日期增加步长
     */
    public static Date addDays(Date date, int step){
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative step moves the date back.
        calendar.add(Calendar.DATE, step);
        date = calendar.getTime();
        return date;
    }
    
    /**
     * 日期转换成20140831格式
     */
    public static String formatCompact(Date date){
        // A null date yields a single space rather than an empty string.
        return date == null ? " " : new SimpleDateFormat(DATE_COMPACT_FORMAT).format(date);
    }
    
    /**
     * 将20120102格式的日期字符串转换成日期类型
     */
    public static Date parseCompact(String dateStr){
        Date date = null;
        try {
            // Returns null when the text does not parse, after printing the stack trace; lenient
            // parsing lets a value such as a 13th month roll into the next year.
            date = new SimpleDateFormat(DATE_COMPACT_FORMAT).parse(dateStr);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return date;
    }

    /** 
     * 给指定日期减一天
     * @param date 日期
     * @return 返回新的日期 
     */  
    public static Date subtractOneDay(Date date) {  
        if (date == null)  
            return null;  
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);  
        calendar.add(Calendar.DATE, -1);  
        date = calendar.getTime();  
        return date;  
    }  
  
    /** 
     * 音频时间的格式化 
     *  
     */  
    public static String formatDuration(long duration) {  
        // Turns a length in seconds into mm:ss. Minutes are not capped at 59, so 605 gives
        // "10:05", 59 gives "00:59" and 3600 gives "60:00".
        StringBuilder str = new StringBuilder();  
        if (duration < 60) {  
            if (duration < 10) {  
                str.append("00:0").append(duration);  
            } else {  
                str.append("00:").append(duration);  
            }  
        } else {  
            long second = duration % 60;  
            long miniute = duration / 60;  
            if (miniute < 10) {  
                str.append("0").append(miniute);  
            } else {  
                str.append(miniute);  
            }  
            if (0 == second) {  
                str.append(":00");  
            } else if (second < 10) {  
                str.append(":0").append(second);  
            } else {  
                str.append(":").append(second);  
            }  
        }  
        return str.toString();  
    }  
}
