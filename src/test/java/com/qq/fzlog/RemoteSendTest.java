/*
 * Tests the remote path with a shared remote queue capped at one item and a one-second send
 * period. Each logger is built from the global config with its type switched to REMOTE. Each test
 * waits for the remote queue to drain before its next step, so it knows which records a consumer
 * has taken. Rejected records are expected in the fail folder, in a file named from the logger
 * plus a reason suffix. Every test shares the one queue, so each must leave it empty.
 */
package com.qq.fzlog;

import com.qq.fzlog.api.LogType;
import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.AbstractLogItemConsumer;
import com.qq.fzlog.base.BaseLogger;
import com.qq.fzlog.base.BaseLoggerFactory;
import com.qq.fzlog.base.LogItem;
import com.qq.fzlog.base.LogItemConsumer;
import com.qq.fzlog.local.LocalLogWriter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The periodic flush and the reject files, with a remote queue of one item and a flush every
 * second.
 */
public class RemoteSendTest {

    private static File logs;
    private static File fails;
    private static BaseLoggerFactory factory;

    @BeforeClass
    public static void setUp() throws Exception {
        // configure runs before the factory is built, so the temporary properties are on the
        // context classpath when the factory reads its settings.
        File dir = TestSupport.configure("fzlog.max_remote_queue_size=1", "fzlog.send_period=1");
        logs = new File(dir, "logs");
        fails = new File(dir, "fail");
        factory = new BaseLoggerFactory();
    }

    /**
     * Builds a REMOTE logger from copyConfig. The merge size is set to Integer.MAX_VALUE so that
     * no size limit is reached and the send period decides when merged records go out.
     */
    private static BaseLogger remote(String name, boolean merge) {
        FZLogConfig cfg = FZConfigManager.getInstance().copyConfig();
        cfg.setLogType(LogType.REMOTE);
        cfg.setMergeSend(merge);
        cfg.setMergeSize(Integer.MAX_VALUE);
        return factory.getLogger(name, cfg);
    }

    private static void logAndWaitTaken(BaseLogger logger, String msg) throws InterruptedException {
        logger.info(msg);
        waitTaken();
    }

    /**
     * Polls every 10 ms, with no timeout, until a consumer thread has taken the last offered item;
     * if nothing takes it, the test hangs here.
     */
    private static void waitTaken() throws InterruptedException {
        while (!BaseLoggerFactory.remoteQueue.isEmpty()) {
            Thread.sleep(10);
        }
    }

    @Test
    public void periodicFlushSendsBatch() throws Exception {
        BaseLogger logger = remote("periodic", true);
        logger.setConsumer(new LocalLogWriter(logger));
        logger.info("flushed later");
        // The record only appears once the periodic flush has written the merged batch; waitFor
        // polls for up to 15 seconds.
        TestSupport.waitFor(TestSupport.logFile(logs, "periodic"), "|INFO|flushed later");
    }

    @Test
    public void fullQueueRejects() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        BaseLogger logger = remote("full", false);
        logger.setConsumer(new LogItemConsumer() {
            public void consume(LogItem item, LogType type) {
                try {
                    // The consumer blocks here until release, so the item it took keeps the
                    // consumer thread busy.
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            public void flush() {
            }
        });
        try {
            // Trace: "taken" leaves the queue and blocks the consumer, "queued" fills the single
            // slot, and "refused" finds the queue full, so it is expected in
            // full-offer_queue_fail.
            logAndWaitTaken(logger, "taken");
            logger.info("queued");
            logger.info("refused");
        } finally {
            // Releasing in finally unblocks the consumer thread for later tests even if logging
            // throws.
            release.countDown();
        }
        // The queue of one must be free again before another test offers to it.
        waitTaken();
        TestSupport.waitFor(TestSupport.logFile(fails, "full-offer_queue_fail"), "|INFO|refused");
    }

    @Test
    public void oversizedRecordRejectedAfterEarlierSent() throws Exception {
        BaseLogger logger = remote("big", true);
        logger.setConsumer(new LocalLogWriter(logger));
        // An earlier record is sent first, to show that rejecting the oversized one does not lose
        // records that came before it.
        logAndWaitTaken(logger, "before big");
        // 3145728 is 3 × 1024 × 1024 chars, which this test expects to exceed the maximum send
        // size.
        char[] big = new char[3145728];
        Arrays.fill(big, 'x');
        logger.info(new String(big));
        TestSupport.waitFor(TestSupport.logFile(logs, "big"), "before big");
        // "xxx\n" matches only once the end of the record and its line break are in the reject
        // file.
        String rejected = TestSupport.waitFor(TestSupport.logFile(fails, "big-max_send_size_exceed"), "xxx\n");
        // The whole record is kept, and its prefix makes the line longer than 3145728.
        assertTrue(rejected.length() > 3145728);
    }

    @Test
    public void failedBatchGoesToSendFail() throws Exception {
        BaseLogger logger = remote("lossy", true);
        logger.getConfig().setSendWhenQueueEmpty(true);
        // Every send method returns false, so each send attempt fails and the record is expected
        // in lossy-send_fail.
        logger.setConsumer(new AbstractLogItemConsumer(logger) {
            protected boolean doSendBySingle(String msg) {
                return false;
            }

            protected boolean doSendByBatch(List<String> logs) {
                return false;
            }

            protected boolean doSendByBatchByBytes(List<byte[]> logs) {
                return false;
            }
        });
        logger.info("not sent");
        TestSupport.waitFor(TestSupport.logFile(fails, "lossy-send_fail"), "|INFO|not sent");
    }
}
