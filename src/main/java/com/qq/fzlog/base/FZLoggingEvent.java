package com.qq.fzlog.base;

import com.qq.fzlog.api.Level;
import com.qq.fzlog.base.converter.Converter;

/**
 * The event the pattern formatter renders: level, logger name, message with its args, the thread
 * and time it was built in, and the throwable text.
 */
public class FZLoggingEvent implements LoggingEvent {

    private static final String PLACEHOLDER = "{}";

    private final Level level;
    private final String loggerName;
    private final String msg;
    private final Object[] args;
    private final ThrowableInfo throwableInfo;
    private final long time;
    private final String threadName;

    public FZLoggingEvent(Level level, String loggerName, String msg, Object[] args, ThrowableInfo throwableInfo) {
        this.level = level;
        this.loggerName = loggerName;
        this.msg = msg;
        this.args = args;
        this.throwableInfo = throwableInfo;
        this.time = System.currentTimeMillis();
        this.threadName = Thread.currentThread().getName();
    }

    public Level getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public ThrowableInfo getThrowableInfo() {
        return throwableInfo;
    }

    @Override
    public String getLoggerName() {
        return loggerName;
    }

    /**
     * Fills each {} of the message with the next arg, in order; placeholders past the last arg stay.
     */
    @Override
    public String getFormattedMessage() {
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder(msg.length() + 16 * args.length);
        int from = 0;
        int i = 0;
        int idx;
        while (i < args.length && (idx = msg.indexOf(PLACEHOLDER, from)) != -1) {
            sb.append(msg, from, idx).append(args[i++]);
            from = idx + PLACEHOLDER.length();
        }
        return sb.append(msg, from, msg.length()).toString();
    }

    @Override
    public String getThreadName() {
        return threadName;
    }

    /**
     * The class of the first stack frame outside this library and java.*, or Converter.NA.
     */
    @Override
    public LocationInfo getLocationInfo() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String c = e.getClassName();
            if (!c.startsWith("com.qq.fzlog.") && !c.startsWith("java.")) {
                return new LocationInfo(c);
            }
        }
        return new LocationInfo(Converter.NA);
    }
}
