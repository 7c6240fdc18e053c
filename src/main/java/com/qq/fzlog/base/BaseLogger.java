/*
 * Entry point that callers log through. Each level method builds an FZLogItem stamped with app,
 * server and name, and drops it if its level is below the logger's. The item is then either queued
 * on a single-thread producer pool or routed at once. Routing offers it to the factory's shared
 * local queue, remote queue, or both, according to the config's log type, and the factory's
 * consumer threads drain those queues. A full remote queue or a full producer queue is reported to
 * the reject handler. Formatter, default consumer, local writer and reject handler are all built
 * from the config given at construction.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.Level;
import com.qq.fzlog.api.LogType;
import com.qq.fzlog.api.Logger;
import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.formatter.FZLogPatternFormatter;
import com.qq.fzlog.local.LocalLogWriter;
import com.qq.fzlog.util.StdLogUtil;
import com.qq.fzlog.util.StringUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseLogger implements Logger {

    protected String app;
    protected String server;
    protected String name;
    protected String file;

    /**
     * level to print
     */
    protected Level level;

    /**
     * Recorded on each item built here, but handleLogItem routes by config.getLogType(), so
     * setLogType does not change where items go.
     */
    protected LogType logType;

    protected String logPath;


    /**
     * Built from the old-format pattern when keepOldFormat is set, and from the regular pattern
     * otherwise. The reject handler keeps the instance passed at construction, so setFormatter
     * does not reach it.
     */
    protected FZLogPatternFormatter formatter;
    protected LogItemConsumer consumer;
    protected LogItemConsumer localConsumer;

    protected BaseRejectHandler rejectHandler;

    protected final FZLogConfig config;

    /**
     * Has a single worker and a task queue bounded by maxRemoteQueueSize, so async items are
     * routed one at a time in submission order.
     */
    private ThreadPoolExecutor producerPool;

    protected BaseLogger(String name, FZLogConfig config) {
        this.config = config;
        this.app = config.getApp();
        this.server = config.getServer();
        this.name = name;
        this.file = name;
        this.level = config.getLevel();
        this.logType = config.getLogType();

        this.logPath = config.getLogPath();

        final String pattern = config.getKeepOldFormat() ? config.getOldFormatPattern() : config.getPattern();
        this.formatter = new FZLogPatternFormatter(pattern, config.getEncoding(), config.getKeepOldFormat());
        // The default consumer only prints items to standard output. The factory's periodic task
        // calls flush on whatever consumer is set here.
        this.consumer = new DefaultLogItemConsumer();

        // local writer
        this.localConsumer = new LocalLogWriter(this);
        this.rejectHandler = new BaseRejectHandler(this.name, this.config, formatter);

        init();

    }

    /**
     * Works from a copy of the global config held by FZConfigManager.
     */
    protected BaseLogger(String name) {
        this(name, FZConfigManager.getInstance().copyConfig());
    }

    public String getName() {
        return name;
    }

    public Level getLevel() {
        return level;
    }

    public void debug(String str) {
        log(Level.DEBUG, str, null, null);
    }

    public void debug(String str, Throwable th) {
        log(Level.DEBUG, str, null, th);
    }

    public void debug(String s, Object... args) {
        log(Level.DEBUG, s, args, null);
    }

    @Override
    public void info(String str) {
        log(Level.INFO, str, null, null);
    }

    public void info(String str, Throwable th) {
        log(Level.INFO, str, null, th);
    }

    public void info(String s, Object... args) {
        log(Level.INFO, s, args, null);
    }

    public void warn(String str) {
        log(Level.WARN, str, null, null);
    }

    public void warn(String str, Throwable th) {
        log(Level.WARN, str, null, th);
    }

    public void warn(String s, Object... args) {
        log(Level.WARN, s, args, null);
    }

    public void error(String str) {
        log(Level.ERROR, str, null, null);
    }

    public void error(String str, Throwable th) {
        log(Level.ERROR, str, null, th);
    }

    public void error(String s, Object... args) {
        log(Level.ERROR, s, args, null);
    }

    public void fatal(String str) {
        log(Level.FATAL, str, null, null);
    }

    public void fatal(String str, Throwable th) {
        log(Level.FATAL, str, null, th);
    }

    public void fatal(String s, Object... args) {
        log(Level.FATAL, s, args, null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public LogType getLogType() {
        return logType;
    }

    public void setLogType(LogType logType) {
        this.logType = logType;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public FZLogPatternFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(FZLogPatternFormatter formatter) {
        this.formatter = formatter;
    }

    public LogItemConsumer getConsumer() {
        return consumer;
    }

    public void setConsumer(LogItemConsumer consumer) {
        this.consumer = consumer;
    }

    public BaseRejectHandler getRejectHandler() {
        return rejectHandler;
    }

    public void setRejectHandler(BaseRejectHandler rejectHandler) {
        this.rejectHandler = rejectHandler;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public FZLogConfig getConfig() {
        return config;
    }

    public LogItemConsumer getLocalConsumer() {
        return localConsumer;
    }

    public void setLocalConsumer(LogItemConsumer localConsumer) {
        this.localConsumer = localConsumer;
    }

    /**
     * Level shortcuts arrive with no pre-built message, so the format string becomes the item's
     * message.
     */
    private void log(Level level, String format, Object args[], Throwable t) {

        log(level, null, format, args, t);
    }

    /**
     * The given text is taken as the finished message, with no format or args.
     */
    @Deprecated
    public void log(Level level, String formattedMsg, Throwable th) {
        log(level, formattedMsg, null, null, th);
    }

    /**
     * Returns early when both strings are empty, so info("") logs nothing. The item's message is
     * formattedMsg when given and the format otherwise. The item is built only when its level
     * value is at least the logger's.
     */
    protected void log(Level level, String formattedMsg, String format, Object args[], Throwable t) {
        if (StringUtils.isEmpty(formattedMsg) && StringUtils.isEmpty(format)) {
            return;
        }
        StdLogUtil.debug("formattedMsg:" + formattedMsg + " format: " + format);
        if (level.getValue() >= getLevel().getValue()) {
            LogItem li = new FZLogItem(app, server, getName(), logType, level, StringUtils.isEmpty(formattedMsg) ? format : formattedMsg, format, args, t);
            if (config.getAsyncSend()) {
                logAsync(li);
            } else {
                handleLogItem(li);
            }
        }
    }

    /**
     * Takes a ready item and skips the empty-message check. The level filter still applies in
     * handleLogItem.
     */
    public void log(LogItem li) {
        if (config.getAsyncSend()) {
            logAsync(li);
        } else {
            handleLogItem(li);
        }
    }

    /**
     * The level is checked again because log(LogItem) and async tasks reach here without the check
     * in log. A setLevel call made after an async submit still affects that item. For ALL, the
     * remote queue is offered the item first, then the local one.
     */
    private void handleLogItem(LogItem li) {
        if (li == null || li.getLevel().getValue() < level.getValue()) {
            return;
        }
        switch (config.getLogType()) {
            case LOCAL:
                handleLocalLogItem(li);
                break;
            case REMOTE:
                handleRemoteLogItem(li);
                break;
            case ALL:
                handleRemoteLogItem(li);
                handleLocalLogItem(li);
                break;
            default:
                break;
        }
    }

    /**
     * When the local queue is full, offer returns false, and the item is neither queued nor passed
     * to the reject handler.
     */
    private void handleLocalLogItem(LogItem li) {
        if (li != null) {
            BaseLoggerFactory.localQueue.offer(li);
        }
    }

    /**
     * offer does not block. When the remote queue is full, the item goes to the reject handler as
     * OFFER_QUEUE_FAIL.
     */
    private void handleRemoteLogItem(LogItem li) {
        boolean ret = BaseLoggerFactory.remoteQueue.offer(li);
        if (!ret && rejectHandler != null) {
            rejectHandler.rejectedExecution(li, RejectReason.OFFER_QUEUE_FAIL);
        }
    }

    private void init() {
        // Runs after config is assigned, because the queue bound comes from it. Worker threads are
        // named like order-producer-1 for a logger named order.
        producerPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(config.getMaxRemoteQueueSize()),
                new FZLogThreadFactory(name + "-producer"),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // notify when the producer queue is full
                        if (rejectHandler != null) {
                            rejectHandler.rejectedExecution(null, RejectReason.ASYNC_WAIT_TIME_OUT);
                        }
                    }
                });

    }

    /**
     * handleLogItem runs later on the producer thread, not on the caller's thread.
     */
    private void logAsync(final LogItem logItem) {
        producerPool.execute(new Runnable() {
            @Override
            public void run() {
                handleLogItem(logItem);
            }
        });
    }

}
