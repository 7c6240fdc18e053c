package com.qq.fzlog.base;

/**
 * What the converters read from an event.
 */
public interface LoggingEvent {

    String getLoggerName();

    String getFormattedMessage();

    String getThreadName();

    LocationInfo getLocationInfo();
}
