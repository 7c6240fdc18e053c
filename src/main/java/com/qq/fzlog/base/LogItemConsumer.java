/*
 * Sink for log items; consume() receives each item with its log type.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.LogType;

/**
 * log item consumer
 */
public interface LogItemConsumer {
    void consume(LogItem item, LogType type);
    void flush();
}
