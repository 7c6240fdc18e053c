/*
 * Outputs the platform line separator regardless of the event's contents.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

public class LineSeparatorConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        return LINE_SEPARATOR;
    }

}
