package com.qq.fzlog.api;

/**
 * The logging calls of a logger. In the Object... forms each {} of the message is filled with the
 * next argument.
 */
public interface Logger {

    void debug(String str);

    void debug(String str, Throwable th);

    void debug(String s, Object... args);

    void info(String str);

    void info(String str, Throwable th);

    void info(String s, Object... args);

    void warn(String str);

    void warn(String str, Throwable th);

    void warn(String s, Object... args);

    void error(String str);

    void error(String str, Throwable th);

    void error(String s, Object... args);

    void fatal(String str);

    void fatal(String str, Throwable th);

    void fatal(String s, Object... args);
}
