/*
 * A plain mutable bag of settings with getters and setters and no validation. Its instance field
 * names double as property keys through FZConfigManager's snake-case mapping, and
 * ObjectConvertUtil.merge copies it field by field. A new field is therefore configurable and
 * copied with no other change, as long as its type is one FZConfigManager.parse handles: int,
 * long, boolean, an enum or String.
 */
package com.qq.fzlog.api.config;

import com.qq.fzlog.api.Level;
import com.qq.fzlog.api.LogType;

import java.io.File;

/**
 * A logger's settings. The no-arg constructor gives the defaults; FZConfigManager fills the global
 * one from fzlog.properties, key "fzlog." plus the field name in snake case (fzlog.log_path).
 * Periods are in seconds, freeSpaceLimit in GB, rollingSize in MB and mergeSize in bytes.
 */
public class FZLogConfig {

    /**
     * Null unless set; the logger takes its app from here, and the app is part of the key that
     * FZLogItem.getKey builds.
     */
    private String app;
    private String server;
    /**
     * INFO by default, so debug calls are dropped unless the level is lowered.
     */
    private Level level = Level.INFO;
    /**
     * With REMOTE and no consumer set on a logger, the tests find its lines on standard output in
     * the tab layout.
     */
    private LogType logType = LogType.REMOTE;
    /**
     * Computed per instance from user.home; on a Unix home /home/u this gives /home/u/fzlog/logs.
     */
    private String logPath = System.getProperty("user.home") + File.separator + "fzlog" + File.separator + "logs";
    private String failPath = System.getProperty("user.home") + File.separator + "fzlog" + File.separator + "fail";
    /**
     * With this default each item becomes "<time>|INFO|text": every item's value is wrapped in |
     * and adjacent bars merge visually.
     */
    private String pattern = "%time%level%message";
    /**
     * Used when keepOldFormat is true; the tests then see tab-separated time, level and message.
     */
    private String oldFormatPattern = "%message";
    private String encoding = "UTF-8";
    private boolean keepOldFormat = false;
    /**
     * When true, items pass through a producer thread named after the logger, for example
     * "async-producer-1".
     */
    private boolean asyncSend = false;
    /**
     * When true, a merged batch is sent as soon as the queue runs empty, without waiting for
     * mergeSize.
     */
    private boolean sendWhenQueueEmpty = false;
    private boolean mergeSend = false;
    /**
     * 1024 * 1024 = 1048576 bytes; with 32-byte records a batch goes out after 32768 of them.
     */
    private long mergeSize = 1024 * 1024;
    /**
     * In seconds, like cleanPeriod and rollingPeriod.
     */
    private long sendPeriod = 1;
    private int maxLocalQueueSize = 100000;
    private int maxRemoteQueueSize = 100000;
    /**
     * In GB; cleaning deletes log files while free space is below this, so 5 means it keeps at
     * least 5 GB free.
     */
    private long freeSpaceLimit = 5;
    /**
     * 600 s, a cleaning pass every ten minutes.
     */
    private long cleanPeriod = 600;
    private long rollingPeriod = 60;
    /**
     * In MB; the tests name a rolled part of x.log as x.1.log.
     */
    private int rollingSize = 100;

    public FZLogConfig() {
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

    public Level getLevel() {
        return level;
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

    public String getFailPath() {
        return failPath;
    }

    public void setFailPath(String failPath) {
        this.failPath = failPath;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getOldFormatPattern() {
        return oldFormatPattern;
    }

    public void setOldFormatPattern(String oldFormatPattern) {
        this.oldFormatPattern = oldFormatPattern;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean getKeepOldFormat() {
        return keepOldFormat;
    }

    public void setKeepOldFormat(boolean keepOldFormat) {
        this.keepOldFormat = keepOldFormat;
    }

    public boolean getAsyncSend() {
        return asyncSend;
    }

    public void setAsyncSend(boolean asyncSend) {
        this.asyncSend = asyncSend;
    }

    public boolean getSendWhenQueueEmpty() {
        return sendWhenQueueEmpty;
    }

    public void setSendWhenQueueEmpty(boolean sendWhenQueueEmpty) {
        this.sendWhenQueueEmpty = sendWhenQueueEmpty;
    }

    public boolean isMergeSend() {
        return mergeSend;
    }

    public void setMergeSend(boolean mergeSend) {
        this.mergeSend = mergeSend;
    }

    public long getMergeSize() {
        return mergeSize;
    }

    public void setMergeSize(long mergeSize) {
        this.mergeSize = mergeSize;
    }

    public long getSendPeriod() {
        return sendPeriod;
    }

    public void setSendPeriod(long sendPeriod) {
        this.sendPeriod = sendPeriod;
    }

    public int getMaxLocalQueueSize() {
        return maxLocalQueueSize;
    }

    public void setMaxLocalQueueSize(int maxLocalQueueSize) {
        this.maxLocalQueueSize = maxLocalQueueSize;
    }

    public int getMaxRemoteQueueSize() {
        return maxRemoteQueueSize;
    }

    public void setMaxRemoteQueueSize(int maxRemoteQueueSize) {
        this.maxRemoteQueueSize = maxRemoteQueueSize;
    }

    public long getFreeSpaceLimit() {
        return freeSpaceLimit;
    }

    public void setFreeSpaceLimit(long freeSpaceLimit) {
        this.freeSpaceLimit = freeSpaceLimit;
    }

    public long getCleanPeriod() {
        return cleanPeriod;
    }

    public void setCleanPeriod(long cleanPeriod) {
        this.cleanPeriod = cleanPeriod;
    }

    public long getRollingPeriod() {
        return rollingPeriod;
    }

    public void setRollingPeriod(long rollingPeriod) {
        this.rollingPeriod = rollingPeriod;
    }

    public int getRollingSize() {
        return rollingSize;
    }

    public void setRollingSize(int rollingSize) {
        this.rollingSize = rollingSize;
    }
}
