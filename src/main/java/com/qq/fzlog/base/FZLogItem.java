package com.qq.fzlog.base;

import com.qq.fzlog.api.Level;
import com.qq.fzlog.api.LogType;

/**
 * The item a BaseLogger builds: the message with its format and args, and what names its logger.
 */
public class FZLogItem extends LogItem {

    private final String app;
    private final String server;
    private final String loggerName;
    private final LogType logType;
    private final String format;
    private final Object[] args;

    public FZLogItem(String app, String server, String loggerName, LogType logType, Level level, String str,
                     String format, Object[] args, Throwable t) {
        super(level, str, t);
        this.app = app;
        this.server = server;
        this.loggerName = loggerName;
        this.logType = logType;
        this.format = format;
        this.args = args;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getFormat() {
        return format;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * The key under which BaseLoggerFactory stores the logger.
     */
    @Override
    public String getKey() {
        return BaseLoggerFactory.getKey(app, server, loggerName, logType);
    }
}
