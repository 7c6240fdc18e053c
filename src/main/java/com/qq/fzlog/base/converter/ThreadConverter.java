/*
 * Outputs the name of the thread recorded on the event.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

public class ThreadConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        return le.getThreadName();
    }

}
