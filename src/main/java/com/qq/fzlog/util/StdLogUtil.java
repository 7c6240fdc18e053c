package com.qq.fzlog.util;

/**
 * The library's own console messages: debug only while debugOn, log to standard output, err to
 * standard error.
 */
public class StdLogUtil {

    public static boolean debugOn = false;

    public static void debug(String msg) {
        if (debugOn) {
            System.out.println(msg);
        }
    }

    public static void log(String msg) {
        System.out.println(msg);
    }

    public static void err(String msg) {
        System.err.println(msg);
    }

    public static void err(Throwable t) {
        System.err.println(t);
    }
}
