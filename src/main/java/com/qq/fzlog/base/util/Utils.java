package com.qq.fzlog.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for the log layout.
 */
public class Utils {

    /**
     * Date and time to the millisecond, yyyy-MM-dd HH:mm:ss.SSS.
     */
    public static String getDateAllInfo(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
    }
}
