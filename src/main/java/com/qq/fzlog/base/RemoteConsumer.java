/*
 * Consumer thread for remote delivery: each queued item goes to its logger's getConsumer() sink,
 * tagged LogType.REMOTE.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.LogType;

import java.util.concurrent.BlockingQueue;

public class RemoteConsumer extends LogConsumerThread {

    public RemoteConsumer(BlockingQueue<LogItem> queue){
        super(queue);
    }

    LogItemConsumer getConsumer(BaseLogger logger) {
        return logger.getConsumer();
    }

    LogType getConsumerType(BaseLogger logger) {
        return LogType.REMOTE;
    }
}
