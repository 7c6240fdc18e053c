/*
 * Checks merge send with a LocalLogWriter as the consumer of REMOTE items. Records collect until
 * their encoded size reaches mergeSize, or go out once the queue is empty when sendWhenQueueEmpty
 * is set on the logger. The batch bytes use the logger's encoding.
 */
package com.qq.fzlog;

import com.qq.fzlog.api.LogType;
import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.BaseLogger;
import com.qq.fzlog.base.BaseLoggerFactory;
import com.qq.fzlog.local.LocalLogWriter;

import java.io.File;
import java.nio.charset.Charset;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Merge send to a LocalLogWriter consumer, with no periodic flush (global sendWhenQueueEmpty).
 */
public class MergeSendTest {

    private static File logs;
    private static BaseLoggerFactory factory;

    @BeforeClass
    public static void setUp() throws Exception {
        logs = new File(TestSupport.configure("fzlog.send_when_queue_empty=true"), "logs");
        factory = new BaseLoggerFactory();
    }

    private static BaseLogger merging(String name, long mergeSize, boolean whenEmpty, String encoding) {
        FZLogConfig cfg = FZConfigManager.getInstance().copyConfig();
        cfg.setLogType(LogType.REMOTE);
        cfg.setMergeSend(true);
        cfg.setMergeSize(mergeSize);
        cfg.setSendWhenQueueEmpty(whenEmpty);
        cfg.setEncoding(encoding);
        BaseLogger logger = factory.getLogger(name, cfg);
        // The writer is built from the logger, and its output lands in that logger's file under
        // logs, named after it.
        logger.setConsumer(new LocalLogWriter(logger));
        return logger;
    }

    @Test
    public void recordsWaitForMergeSize() throws Exception {
        // each record is "<23-char time>|INFO|rN\n", 32 bytes: the third reaches 80
        BaseLogger logger = merging("sized", 80, false, "UTF-8");
        File file = TestSupport.logFile(logs, "sized");
        logger.info("r1");
        logger.info("r2");
        // After 500 ms the two records hold 64 bytes, still short of 80, so no file may exist yet.
        Thread.sleep(500);
        assertFalse(file.exists());
        logger.info("r3");
        TestSupport.waitFor(file, "r1", "r2", "r3");
    }

    @Test
    public void sentWhenQueueEmpty() throws Exception {
        // 1 << 20 = 1048576 bytes, which one record never reaches, so only the empty-queue rule
        // can send it.
        merging("empty", 1 << 20, true, "UTF-8").info("alone");
        TestSupport.waitFor(TestSupport.logFile(logs, "empty"), "|INFO|alone");
    }

    @Test
    public void batchWrittenInLoggerEncoding() throws Exception {
        // The two characters take 4 bytes in GBK but 6 in UTF-8, so finding them when the file is
        // read as GBK shows the batch was encoded in GBK.
        merging("gbk", 1 << 20, true, "GBK").info("测试");
        String content = TestSupport.waitFor(TestSupport.logFile(logs, "gbk"), Charset.forName("GBK"), "|INFO|");
        assertTrue(content, content.contains("|INFO|测试"));
    }
}
