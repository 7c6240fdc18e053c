/*
 * Exercises the logging path end to end against files under the directory that
 * TestSupport.configure returns. It covers level filtering, {} args and stack traces in local
 * lines, custom patterns and the old tab layout, routing by LogType to a consumer or a file, the
 * async producer thread, LocalLoggerFactory's own path, and direct LogItem calls. The global
 * config comes from the property lines in setUp, and tests that need other settings work on a copy
 * from copyConfig. Consumer threads write in the background, so results are awaited with
 * TestSupport.waitFor. Each test uses its own logger name and therefore its own file.
 */
package com.qq.fzlog;

import com.qq.fzlog.api.Level;
import com.qq.fzlog.api.LogType;
import com.qq.fzlog.api.LoggerFactory;
import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.BaseLogger;
import com.qq.fzlog.base.BaseLoggerFactory;
import com.qq.fzlog.base.FZLogItem;
import com.qq.fzlog.base.LogItem;
import com.qq.fzlog.base.LogItemConsumer;
import com.qq.fzlog.local.LocalLoggerFactory;
import com.qq.fzlog.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Loggers from LoggerFactory and BaseLoggerFactory, with a global config read from
 * fzlog.properties: LOCAL, INFO.
 */
public class LoggingTest {

    /**
     * Matches the yyyy-MM-dd HH:mm:ss.SSS text that Utils.getDateAllInfo produces.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}";

    private static File dir;
    private static File logs;
    private static BaseLoggerFactory factory;

    @BeforeClass
    public static void setUp() throws Exception {
        dir = TestSupport.configure("fzlog.log_type=LOCAL", "fzlog.level=INFO", "fzlog.app=shop",
                "fzlog.max_remote_queue_size=50");
        logs = new File(dir, "logs");
        // A factory separate from LoggerFactory's shared one, used for getLogger(name, config)
        // with per-test configs.
        factory = new BaseLoggerFactory();
    }

    private static FZLogConfig config(LogType type) {
        // A copy, so changing the log type here leaves the global LOCAL setting that
        // fileValuesReachGlobalConfigAndLogger asserts.
        FZLogConfig cfg = FZConfigManager.getInstance().copyConfig();
        cfg.setLogType(type);
        return cfg;
    }

    private static void assertMatches(String regex, String content) {
        // Uses find rather than matches, so the regex may hit any part of the file; on failure the
        // whole content is shown.
        assertTrue(content, Pattern.compile(regex).matcher(content).find());
    }

    @Test
    public void localLinesAtAndAboveLevelWithArgsAndStackTrace() throws Exception {
        com.qq.fzlog.api.Logger logger = LoggerFactory.getLogger("orders");
        logger.debug("hidden debug");
        logger.info("plain info");
        logger.warn("{} of {} disks", 1, 3);
        logger.error("failed", new IllegalStateException("boom"));
        String content = TestSupport.waitFor(TestSupport.logFile(logs, "orders"), "plain info", "disks", "boom");
        assertFalse(content.contains("hidden debug"));
        // (?m) lets ^ and $ match at line ends; the INFO line must be exactly the time, |INFO| and
        // the message.
        assertMatches("(?m)^" + TIME + "\\|INFO\\|plain info$", content);
        assertMatches("\\|WARN\\|1 of 3 disks\n", content);
        // The stack trace text follows the message with no separator, and its first frame is this
        // test class because the exception is built here.
        assertMatches("\\|ERROR\\|failedjava.lang.IllegalStateException: boom\n\tat " + getClass().getName(), content);
    }

    @Test
    public void fileValuesReachGlobalConfigAndLogger() {
        FZLogConfig global = FZConfigManager.getInstance().getConfig();
        assertEquals(LogType.LOCAL, global.getLogType());
        // 50 comes from the file rather than the default 100000, which shows the int parse reached
        // the field.
        assertEquals(50, global.getMaxRemoteQueueSize());
        assertEquals(logs.getPath(), global.getLogPath());
        BaseLogger logger = (BaseLogger) LoggerFactory.getLogger("configured");
        assertEquals("shop", logger.getApp());
        assertEquals(Level.INFO, logger.getLevel());
        assertEquals("%time%level%message", logger.getConfig().getPattern());
    }

    @Test
    public void patternItemsAndOldFormat() throws Exception {
        FZLogConfig cfg = config(LogType.LOCAL);
        cfg.setPattern("app:%ip %time %level %message %sep %n");
        factory.getLogger("pattern", cfg).warn("patterned");
        String content = TestSupport.waitFor(TestSupport.logFile(logs, "pattern"), "patterned");
        // Literal text stays as given while each item's value is wrapped in bars: "app:" then
        // "|<ip>|", a space, "|<time>|" and so on. %sep yields "|\t|", %n yields "|\n|", and the
        // record then ends with its own newline, hence \n\n at the end.
        assertMatches("^app:\\|" + Pattern.quote(NetUtil.getLocalIp()) + "\\| \\|" + TIME
                + "\\| \\|WARN\\| \\|patterned\\| \\|\t\\| \\|\n\n$", content);

        cfg = config(LogType.LOCAL);
        cfg.setKeepOldFormat(true);
        factory.getLogger("old", cfg).info("old layout");
        content = TestSupport.waitFor(TestSupport.logFile(logs, "old"), "old layout");
        assertMatches("^" + TIME + "\tINFO\told layout\n", content);
    }

    @Test
    public void remoteGoesToConsumerAndAllToBoth() throws Exception {
        final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        LogItemConsumer consumer = new LogItemConsumer() {
            public void consume(LogItem item, LogType type) {
                got.add(type + ":" + item.getStr());
            }

            public void flush() {
            }
        };
        BaseLogger remote = factory.getLogger("remote", config(LogType.REMOTE));
        remote.setConsumer(consumer);
        remote.info("to consumer");
        // poll waits up to 10 s for the consumer thread; the type passed to the consumer is
        // REMOTE.
        assertEquals("REMOTE:to consumer", got.poll(10, TimeUnit.SECONDS));

        BaseLogger all = factory.getLogger("all", config(LogType.ALL));
        all.setConsumer(consumer);
        all.info("to both");
        // ALL hands the item to the consumer as REMOTE and also writes it to the logger's file.
        assertEquals("REMOTE:to both", got.poll(10, TimeUnit.SECONDS));
        TestSupport.waitFor(TestSupport.logFile(logs, "all"), "to both");
        // REMOTE alone never creates a local file.
        assertFalse(TestSupport.logFile(logs, "remote").exists());

        ByteArrayOutputStream out = TestSupport.teeStdout();
        // No consumer is set here, and the tab-separated line appears on standard output instead.
        factory.getLogger("stdout", config(LogType.REMOTE)).info("to stdout");
        for (int i = 0; i < 100 && !out.toString().contains("INFO\tto stdout"); i++) {
            Thread.sleep(100);
        }
        assertTrue(out.toString().contains("INFO\tto stdout"));
    }

    @Test
    public void asyncSendGoesThroughProducerThread() throws Exception {
        FZLogConfig cfg = config(LogType.LOCAL);
        cfg.setAsyncSend(true);
        factory.getLogger("async", cfg).error("queued by producer");
        TestSupport.waitFor(TestSupport.logFile(logs, "async"), "|ERROR|queued by producer");
        boolean found = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The producer thread is named after the logger, with "-producer-1" appended.
            found |= t.getName().equals("async-producer-1");
        }
        assertTrue(found);
    }

    @Test
    public void localFactoryWritesToGivenPathOnly() throws Exception {
        File other = new File(dir, "other");
        new LocalLoggerFactory().getLogger("elsewhere", other.getPath()).info("in other folder");
        TestSupport.waitFor(TestSupport.logFile(other, "elsewhere"), "in other folder");
        assertFalse(TestSupport.logFile(logs, "elsewhere").exists());
        // A path given to LocalLoggerFactory does not change the global logPath.
        assertEquals(logs.getPath(), FZConfigManager.getInstance().getConfig().getLogPath());
    }

    @Test
    public void logItemAndDeprecatedCall() throws Exception {
        BaseLogger logger = factory.getLogger("direct", config(LogType.LOCAL));
        for (int i = 0; i < 10; i++) {
            // no logger has the key "", so each fails in a consumer thread, which must go on
            logger.log(new LogItem(Level.WARN, "unrouted", null));
        }
        // Even an item passed in directly is dropped when its level is below the logger's INFO.
        logger.log(new FZLogItem("shop", null, "direct", LogType.LOCAL, Level.DEBUG, "below level", null, null, null));
        logger.log(new FZLogItem("shop", null, "direct", LogType.LOCAL, Level.WARN, "given item", null, null, null));
        // The log(Level, String, Throwable) form writes like error(String, Throwable).
        logger.log(Level.ERROR, "deprecated call", new RuntimeException("cause"));
        String content = TestSupport.waitFor(TestSupport.logFile(logs, "direct"), "given item", "cause");
        assertTrue(content.contains("|WARN|given item"));
        assertTrue(content.contains("|ERROR|deprecated calljava.lang.RuntimeException: cause"));
        assertFalse(content.contains("below level"));
    }
}
