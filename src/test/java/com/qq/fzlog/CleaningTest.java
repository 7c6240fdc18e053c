/*
 * Runs the cleaning task every second with a free-space limit of 1000000000 GB, which no disk
 * meets, so every pass deletes. Two written log files and a rolled part must all disappear, and
 * the file with the older modification time must be reported first on standard output.
 */
package com.qq.fzlog;

import com.qq.fzlog.api.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cleaning task, every second, with a free-space limit that no disk meets.
 */
public class CleaningTest {

    @Test
    public void deletesWrittenFilesAndPartsOldestFirst() throws Exception {
        File logs = new File(TestSupport.configure("fzlog.log_type=LOCAL", "fzlog.clean_period=1",
                "fzlog.free_space_limit=1000000000"), "logs");
        ByteArrayOutputStream out = TestSupport.teeStdout();
        File older = TestSupport.logFile(logs, "older");
        File newer = TestSupport.logFile(logs, "newer");
        LoggerFactory.getLogger("older").info("first");
        TestSupport.waitFor(older, "first");
        LoggerFactory.getLogger("newer").info("second");
        TestSupport.waitFor(newer, "second");
        // Backdating by 60 s makes the order rest on modification time rather than write order;
        // older was also written first, but only by milliseconds.
        assertTrue(older.setLastModified(System.currentTimeMillis() - 60000));
        // For a file x.log this gives x.1.log, the name of a rolled part.
        File part = new File(older.getPath().replace(".log", ".1.log"));
        TestSupport.write(part, "part");
        // Waits at most 150 × 100 ms = 15 s.
        for (int i = 0; i < 150 && (older.exists() || newer.exists()); i++) {
            Thread.sleep(100);
        }
        assertFalse(older.exists() || newer.exists() || part.exists());
        String printed = out.toString();
        // The order is read from the "delete log file:" lines that teeStdout captures.
        int first = printed.indexOf("delete log file:" + older.getPath());
        assertTrue(printed, first >= 0 && first < printed.indexOf("delete log file:" + newer.getPath()));
    }
}
