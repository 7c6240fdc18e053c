/*
 * Base for field converters: a subclass turns one attribute of a logging event into a string in
 * convert, and write appends that result to the buffer the formatter is building.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

/**
 * 对于参数转换，分开具体的converter管理事件的某一个属性转换，比如日期时间，调用者等
 * 
 */
public abstract class Converter {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String SEPARATOR = "\t";

    public static final String NA = "?";

    public static final String CALLER_DATA_NA = "?#?:?" + LINE_SEPARATOR;

    abstract public String convert(LoggingEvent le);

    public void write(StringBuilder buf, LoggingEvent event) {
        // 重复用convert方法即可
        String str = convert(event);
        buf.append(str);
    }
}
