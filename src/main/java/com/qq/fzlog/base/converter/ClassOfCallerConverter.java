/*
 * Supplies the caller's class name from the event's location info as one output field.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

public class ClassOfCallerConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        return le.getLocationInfo().getClassName();
    }
}
