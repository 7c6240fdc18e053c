package com.qq.fzlog.base;

import com.qq.fzlog.api.LogType;
import com.qq.fzlog.util.StdLogUtil;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Blocks on a queue and hands each item to its logger's consumer. Subclasses choose the consumer
 * and the LogType.
 */
public abstract class LogConsumerThread implements Runnable {

    private BlockingQueue<LogItem> queue;

    private Map map = new ConcurrentHashMap();

    public LogConsumerThread(BlockingQueue<LogItem> queue){
        this.queue = queue;
    }

    public void run() {
        StdLogUtil.log(getClass() + " start");
        try {
            LogItem item;
            // take() blocks and never returns null, so the loop ends only on an interrupt, and
            // then the thread stops. An item that fails is reported and the next one is taken.
            while ((item = queue.take()) != null) {
                try {
                    BaseLogger logger = BaseLoggerFactory.getLoggerMap().get(item.getKey());
                    getConsumer(logger).consume(item, getConsumerType(logger));
                } catch (Exception e) {
                    e.printStackTrace();
                    StdLogUtil.err(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StdLogUtil.err(e);
        }
    }

    abstract LogItemConsumer getConsumer(BaseLogger logger);
    abstract LogType getConsumerType(BaseLogger logger);

}
