/*
 * Returns the same stored text for every event and ignores the event, supplying the fixed pieces
 * that lie between pattern items.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

/**
 * Writes the fixed text of the pattern.
 */
public class LiteralConverter extends Converter {

    private final String literal;

    public LiteralConverter(String literal) {
        this.literal = literal;
    }

    @Override
    public String convert(LoggingEvent le) {
        return literal;
    }
}
