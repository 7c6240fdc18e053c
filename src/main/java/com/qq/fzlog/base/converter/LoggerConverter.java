/*
 * Outputs the logger name recorded on the event.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

public class LoggerConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        return le.getLoggerName();
    }

}
