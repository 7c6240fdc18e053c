/*
 * Consumer thread for local delivery: each queued item goes to its logger's local consumer, tagged
 * LogType.LOCAL.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.LogType;

import java.util.concurrent.BlockingQueue;

public class LocalConsumer extends LogConsumerThread {

    public LocalConsumer(BlockingQueue<LogItem> queue){
        super(queue);
    }

    LogItemConsumer getConsumer(BaseLogger logger) {
        return logger.getLocalConsumer();
    }

    LogType getConsumerType(BaseLogger logger) {
        return LogType.LOCAL;
    }
}
