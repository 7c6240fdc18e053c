/*
 * Outputs the event's formatted message as is; the encoding name given at construction, UTF-8 by
 * default, is kept in a field.
 */
package com.qq.fzlog.base.converter;

import com.qq.fzlog.base.LoggingEvent;

/**
 * converter通常不要假设LoggingEvent是哪一种类型
 */
public class MessageConverter extends Converter{

    private String msgEncoding;

    public MessageConverter(String msgEncoding) {
        this.msgEncoding = msgEncoding;
    }

    public MessageConverter() {
        this.msgEncoding = "UTF-8";
    }

    @Override
    public String convert(LoggingEvent le) {
        return le.getFormattedMessage();
    }
}
