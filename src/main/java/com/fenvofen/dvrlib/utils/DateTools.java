package com.fenvofen.dvrlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {

    /**
     * The heartbeat's date digits are built without zero padding, so they cannot be split back
     * into fields reliably; they are passed on as they are.
     */
    public static String getFormatDate(long date) {
        return String.valueOf(date);
    }

    public static String getSystemTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 3725 gives "01:02:05".
     */
    public static String secToTime(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
