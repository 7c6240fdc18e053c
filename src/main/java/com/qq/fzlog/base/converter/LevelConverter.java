/*
 * Outputs the level's enum constant name for FZLoggingEvent instances, and an empty string for any
 * other event.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.FZLoggingEvent;
import com.qq.fzlog.base.LoggingEvent;

public class LevelConverter extends Converter{

    @Override
    public String convert(LoggingEvent le) {
        if (le instanceof FZLoggingEvent) {
            return ((FZLoggingEvent) le).getLevel().name();
        }
        return "";
    }
    
}
