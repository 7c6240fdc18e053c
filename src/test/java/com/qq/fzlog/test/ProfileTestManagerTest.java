/*
 * Tests ProfileTestManager, driven by a fzlog.test.properties written next to a LOCAL-type
 * fzlog.properties. The settings are two threads, three logs per thread, batch count 2, word count
 * 2 and an unparsable sleep time. The file is written before getInstance is first called, and
 * every test shares that one manager.
 */
package com.qq.fzlog.test;

import com.qq.fzlog.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The load-test driver, set by a fzlog.test.properties beside a LOCAL fzlog.properties.
 */
public class ProfileTestManagerTest {

    private static File logs;
    private static ProfileTestManager manager;

    @BeforeClass
    public static void setUp() throws Exception {
        File dir = TestSupport.configure("fzlog.log_type=LOCAL");
        logs = new File(dir, "logs");
        TestSupport.write(new File(dir, "fzlog.test.properties"), "fzlog.test.threads=2\nfzlog.test.logs_num=3\n"
                + "fzlog.test.batch_count=2\nfzlog.test.fixed_content=false\nfzlog.test.word_count=2\n"
                + "fzlog.test.test_logger_name=profile\nfzlog.test.sleep_time=bad\n");
        manager = ProfileTestManager.getInstance();
    }

    @Test
    public void readsPropertiesAndBuildsMessages() {
        assertEquals(Integer.valueOf(2), manager.getThreads());
        // The unparsable sleep_time "bad" is expected to give 0.
        assertEquals(Integer.valueOf(0), manager.getSleepTime());
        // The arguments become thread, task and idx in the message. The last argument picks the
        // word: 1 gives "ceshi" and 2 gives "测试", each repeated word_count = 2 times.
        assertEquals("profile test :thread:2 task:5 idx:1 ceshiceshi", manager.getLogMsg(2, 5, 1, 1));
        assertEquals("profile test :thread:1 task:1 idx:2 测试测试", manager.getLogMsg(1, 1, 2, 2));
    }

    @Test
    public void testLogsEveryMessage() throws Exception {
        manager.test();
        // one consumer thread keeps each thread's order, so its last message comes last
        String content = TestSupport.waitFor(TestSupport.logFile(logs, "profile"),
                "thread:1 task:3 idx:2", "thread:2 task:3 idx:2");
        // 2 threads × 3 logs × batch 2 = 12 records; splitting on the record marker gives one more
        // piece than there are matches.
        assertEquals(2 * 3 * 2, content.split("\\|INFO\\|profile test :thread:").length - 1);
    }

    @Test
    public void profilePrintsOnceAllTasksDone() {
        ByteArrayOutputStream out = TestSupport.teeStdout();
        // 12 tasks are expected in all (2 × 3 × 2): after 11 calls nothing is printed, and the
        // twelfth prints the timing.
        for (int i = 0; i < 11; i++) {
            manager.OneTaskDone();
        }
        assertFalse(out.toString().contains("use time:"));
        manager.OneTaskDone();
        assertTrue(out.toString().contains("use time:"));
    }
}
