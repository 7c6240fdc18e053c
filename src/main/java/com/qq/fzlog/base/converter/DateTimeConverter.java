/*
 * Renders the event time through Utils.getDateAllInfo, but only for FZLoggingEvent; any other
 * event type yields an empty string.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.FZLoggingEvent;
import com.qq.fzlog.base.LoggingEvent;
import com.qq.fzlog.base.util.Utils;

public class DateTimeConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        if (le instanceof FZLoggingEvent) {
            return Utils.getDateAllInfo(((FZLoggingEvent) le).getTime());
        }
        return "";
    }
}
