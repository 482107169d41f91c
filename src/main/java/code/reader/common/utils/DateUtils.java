/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text and epoch milliseconds and formats elapsed time as
 * short Chinese relative labels.
 */
package code.reader.common.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    public static long MINUTE = 1000 * 60;
    public static long HOUR = MINUTE * 60;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static long getTime(String time) {
        try {
            // Returns 0 when the text does not match the pattern.
            return format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据时间戳计算时间终点距离当前多少时间
     *
     * @param time 时间戳ms
     */
    public static String getTimeStrFromSS(long time) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long times = currentTime - time;

        // The thresholds are strict: exactly one minute gives "刚刚", exactly 24 hours gives
        // "24小时前", and a future timestamp gives "刚刚". Each division truncates, e.g. 3 days 5 hours
        // = 277,200,000 ms → 4,620,000 → 77,000 → 3,208 → 3 → "3天前".
        if (times > 7L * 24 * 60 * 60 * 1000) {
            return "一周前";
        } else if (times > 24L * 60 * 60 * 1000) {
            times /= 60;
            times /= 60;
            times /= 24;
            times /= 1000;
            return times + "天前";
        } else if (times > HOUR) {
            times /= 60;
            times /= 60;
            times /= 1000;
            return times + "小时前";
        } else if (times > MINUTE) {
            times /= 60;
            times /= 1000;
            return times + "分钟前";
        } else {
            return "刚刚";
        }
    }

}
