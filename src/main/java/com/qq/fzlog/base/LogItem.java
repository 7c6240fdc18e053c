/*
 * Holds one log event: its creation time, level, message, an optional source file name and
 * captured throwable details. The consumer threads route each item by getKey.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.Level;
import com.qq.fzlog.base.util.Utils;

/**
 * log item
 */
public class LogItem {

    /**
     * Wall-clock milliseconds, taken when the item is constructed rather than when it is consumed.
     */
    private long time;
    private Level level;
    private String str;
    private String file;
    private ThrowableInfo throwInfo = null;

    public LogItem(Level level, String str, Throwable e) {
        this.time = System.currentTimeMillis();
        this.level = level;
        // The empty file name marks an item made without a file.
        this.file = "";
        this.str = str;
        if(e != null){
            // The throwable is captured at construction, so throwInfo stays null when no exception
            // is given.
            this.throwInfo = new ThrowableInfo(e);
        }
    }

    public LogItem(String file, Level level, String str, Throwable e) {
        this.time = System.currentTimeMillis();
        this.level = level;
        this.file = file;
        this.str = str;
        if(e != null){
            this.throwInfo = new ThrowableInfo(e);
        }
    }

    public long getTime() {
        return time;
    }

    public String getStr() {
        return str;
    }

    public ThrowableInfo getThrowInfo() {
        return throwInfo;
    }

    public String getFile() {
        return file;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Formats the item as date, tab, level name, tab, message, newline, then any throwable text.
     * level must be non-null here.
     */
    public String toString() {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(Utils.getDateAllInfo(this.time)).append("\t");
        strBuf.append(this.level.name()).append("\t");
        strBuf.append(this.str).append("\n");
        if(throwInfo != null){
            strBuf.append(throwInfo.getThrowableStr());
        }
        return strBuf.toString();
    }

    /**
     * Every item returns the same key, and the consumer threads use it to look up the logger.
     */
    public String getKey() {
        return "";
    }
}
