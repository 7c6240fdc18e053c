package com.qq.fzlog.api;

import com.qq.fzlog.base.BaseLoggerFactory;

/**
 * Entry point: loggers from one shared BaseLoggerFactory, which is created on first use and then
 * starts the consumer threads and the storage tasks.
 */
public class LoggerFactory {

    private static final BaseLoggerFactory factory = new BaseLoggerFactory();

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return factory.getLogger(name);
    }
}
