/*
 * Outputs a tab, the shared SEPARATOR constant, for every event.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

public class SeparatorConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        return SEPARATOR;
    }
    
}
