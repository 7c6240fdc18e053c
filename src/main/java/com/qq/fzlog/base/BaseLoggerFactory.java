/*
 * Owns the process-wide pieces shared by all loggers: a cache of BaseLogger instances keyed by
 * app, server, name and log type, and the bounded local and remote item queues that BaseLogger
 * fills. Constructing a factory starts one consumer thread per queue and initialises
 * StorageManager with rolling and cleanup limits from the config. Unless sendWhenQueueEmpty is on,
 * it also schedules a task that flushes every cached logger's consumer.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.IFZLoggerFactory;
import com.qq.fzlog.api.LogType;
import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.util.StdLogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BaseLoggerFactory implements IFZLoggerFactory {

    protected final static ConcurrentMap<String, BaseLogger> loggerMap = new ConcurrentHashMap<String, BaseLogger>();

    /**
     * Both queue bounds are read from the global config once, when the class loads. Later config
     * changes do not resize them.
     */
    public final static BlockingQueue<LogItem> localQueue = new LinkedBlockingQueue<LogItem>(FZConfigManager.getInstance().getConfig().getMaxLocalQueueSize());
    public final static BlockingQueue<LogItem> remoteQueue = new LinkedBlockingQueue<LogItem>(FZConfigManager.getInstance().getConfig().getMaxRemoteQueueSize());

    public BaseLoggerFactory() {
        init();
    }


    @Override
    public BaseLogger getLogger(String name) {
        FZLogConfig config = FZConfigManager.getInstance().copyConfig();
        return getLogger(name, config);
    }

    @Override
    public BaseLogger getLogger(String name, FZLogConfig config) {
        // Lock-free fast path. On a miss, two threads may each build a logger, but putIfAbsent
        // keeps the first one stored and both callers return it.
        BaseLogger loger = loggerMap.get(getKey(name, config));
        if (loger != null) {
            return loger;
        }

        config = FZConfigManager.getInstance().copyConfig(config);
        loger = new BaseLogger(name, config);
        // put into map
        BaseLogger oldInstance = loggerMap.putIfAbsent(getKey(name, config), loger);
        StdLogUtil.log(loger.getName() + " type------" + loger.getConfig().getLogType() + "");
        return (oldInstance == null) ? loger : oldInstance;
    }

    /**
     * A null config falls back to the global config. Example: app "a", server "s", name "n" and
     * LOCAL give "asnLOCAL".
     */
    private String getKey(String name, FZLogConfig config) {
        if (config == null) {
            config = FZConfigManager.getInstance().getConfig();
        }
        return getKey(config.getApp(), config.getServer(), name, config.getLogType());
    }

    /**
     * The key a logger is stored under, which FZLogItem.getKey gives too. A null log type is keyed
     * with the string REMOTE.
     */
    static String getKey(String app, String server, String name, LogType logType) {
        return app + server + name + (logType != null ? logType.name() : LogType.REMOTE.name());
    }

    public static ConcurrentMap<String, BaseLogger> getLoggerMap() {
        return loggerMap;
    }

    /**
     * Consumer threads start before StorageManager is initialised. onInit runs last, as a hook
     * that subclasses may override.
     */
    private void init() {
        StdLogUtil.debug(this.getClass() + " init start");
        FZLogConfig config = FZConfigManager.getInstance().copyConfig();

        initConsumerThread(config);

        // rolling policy
        StorageManager.Policy policy = new StorageManager.Policy(config.getFreeSpaceLimit(), config.getCleanPeriod(),
                config.getRollingSize(), config.getRollingPeriod());
        StorageManager.instance(policy).init();

        onInit();
    }

    protected void onInit() {
        System.out.println(this.getClass() + " init done.");
    }

    /**
     * Each call starts a new local and a new remote consumer thread, so every factory instance
     * adds its own pair reading the same static queues.
     */
    private void initConsumerThread(FZLogConfig config) {
        // 创建两个消费者
        new Thread(new LocalConsumer(localQueue), "local-log-consumer").start();
        new Thread(new RemoteConsumer(remoteQueue), "remote-log-consumer").start();
        initPeriodTask(config);

    }

    private void initPeriodTask(FZLogConfig config) {
        // The periodic flush is scheduled only when batches are not already sent as soon as the
        // queue empties.
        if (!config.getSendWhenQueueEmpty()) {
            final Runnable beeper = new Runnable() {
                public void run() {
                    // foreach logger.consumer.flush()
                    for (String key : loggerMap.keySet()) {
                        // Errors are caught per logger, so one failing flush neither skips the
                        // rest nor escapes the run. An escaping exception would stop
                        // scheduleAtFixedRate from running the task again.
                        try {
                            BaseLogger logger = loggerMap.get(key);
                            // doSend
                            logger.getConsumer().flush();
                        } catch (Exception e) {
                            StdLogUtil.err("remote-log-task error:" + key + " " + e);
                        }
                    }
                    try {
                        // Each run lasts at least half a second. If that exceeds sendPeriod, the
                        // next run starts late rather than overlapping.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            };

            final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
                    new FZLogThreadFactory("remote-log-task"));

            // The first run is immediate, then one run every sendPeriod seconds.
            scheduler.scheduleAtFixedRate(beeper, 0, config.getSendPeriod(), TimeUnit.SECONDS);
        }
    }
}
