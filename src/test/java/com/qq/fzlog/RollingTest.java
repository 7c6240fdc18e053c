/*
 * Tests file rolling, both through the task that configure sets to run every second with 1 MB
 * parts, and by calling LocalFileRolling directly. sized creates files of exact lengths. Parts are
 * expected as prefix.N.log of the given size, numbered after parts that already exist. cutFiles is
 * expected to return the .last.log path of a remainder, or null when the size is an exact
 * multiple. It is expected to throw IOException and keep the source when a part cannot be written.
 */
package com.qq.fzlog;

import com.qq.fzlog.base.BaseLoggerFactory;
import com.qq.fzlog.base.LocalFileRolling;
import com.qq.fzlog.local.LocalLogWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * File rolling: the rolling task every second with 1 MB parts, and LocalFileRolling itself.
 */
public class RollingTest {

    private static final int MB = 1024 * 1024;

    private static File dir;

    @BeforeClass
    public static void setUp() throws Exception {
        dir = TestSupport.configure("fzlog.rolling_period=1", "fzlog.rolling_size=1");
        // Only the construction matters: nothing here starts the rolling task, so
        // taskSplitsWrittenFileAfterExistingParts relies on what this constructor sets up.
        new BaseLoggerFactory();
    }

    /**
     * Creates the parent folders, then truncates or extends the file to size; the added bytes read
     * as zeros.
     */
    private static File sized(File f, long size) throws Exception {
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        return f;
    }

    @Test
    public void taskSplitsWrittenFileAfterExistingParts() throws Exception {
        File file = TestSupport.logFile(new File(dir, "logs"), "rolled");
        String prefix = file.getPath().substring(0, file.getPath().length() - ".log".length());
        File part1 = new File(prefix + ".1.log");
        // A 10-byte part 1 already exists; it must stay untouched, and new parts must be numbered
        // from 2.
        sized(part1, 10);
        // 2.5 MB in lines of 1023 chars and a line break
        char[] line = new char[1023];
        Arrays.fill(line, 'y');
        List<String> lines = new ArrayList<String>();
        // 2560 lines × (1023 ASCII chars + a line break) = 2,621,440 bytes, which is 2.5 MB in
        // UTF-8.
        for (int i = 0; i < 2560; i++) {
            lines.add(new String(line));
        }
        LocalLogWriter.doWriteToLocal(file.getPath(), "UTF-8", lines);
        File part3 = new File(prefix + ".3.log");
        // Polls for up to 15 seconds. Expected trace: 2.5 MB gives parts .2 and .3 of 1 MB each,
        // and 0.5 MB stays in the log file itself.
        for (int i = 0; i < 150 && !(part3.length() == MB && file.length() == MB / 2); i++) {
            Thread.sleep(100);
        }
        assertEquals(MB / 2, file.length());
        assertEquals(MB, new File(prefix + ".2.log").length());
        assertEquals(MB, part3.length());
        assertEquals(10, part1.length());
        // The task leaves the remainder in the original file, with no .last.log.
        assertFalse(new File(prefix + ".last.log").exists());
    }

    @Test
    public void partsStayBesideDottedName() throws Exception {
        // Dots in the folder and the name must not be taken as the extension; 1.5 MB gives one 1
        // MB part .1.log and a 0.5 MB .last.log, whose path is returned.
        File src = sized(new File(dir, ".app/logs/com.example.Foo-2026-12-16.log"), MB + MB / 2);
        String last = LocalFileRolling.cutFiles(src.getPath(), MB);
        assertEquals(new File(dir, ".app/logs/com.example.Foo-2026-12-16.last.log").getPath(), last);
        assertEquals(MB, new File(dir, ".app/logs/com.example.Foo-2026-12-16.1.log").length());
        assertEquals(MB / 2, new File(last).length());
    }

    @Test
    public void relativePathNumbersAfterExistingParts() throws Exception {
        File src = sized(new File(dir, "rel/r.log"), MB + MB / 2);
        sized(new File(dir, "rel/r.1.log"), 10);
        // Passes the path relative to the working folder, so that numbering after existing parts
        // is checked on a relative path too.
        String rel = new File("").getAbsoluteFile().toPath().relativize(src.toPath()).toString();
        // r.1.log exists, so the single 1 MB part must go to r.2.log.
        LocalFileRolling.cutFiles(rel, MB);
        assertEquals(10, new File(dir, "rel/r.1.log").length());
        assertEquals(MB, new File(dir, "rel/r.2.log").length());
    }

    @Test
    public void failedPartThrowsSoSourceIsKept() throws Exception {
        File src = sized(new File(dir, "blocked/b.log"), MB + MB / 2);
        // a folder stands where the first part would be written
        new File(dir, "blocked/b.1.log").mkdir();
        try {
            LocalFileRolling.cutFiles(src.getPath(), MB);
            fail("no IOException");
        } catch (IOException expected) {
        }
        // After the failure the source still holds all 1.5 MB.
        assertEquals(MB + MB / 2, src.length());
    }

    @Test
    public void exactMultipleGivesNoEmptyPart() throws Exception {
        File src = sized(new File(dir, "exact/exact.log"), 2 * MB);
        // 2 MB / 1 MB gives exactly two parts and no remainder, hence null. The source keeps its 2
        // MB, because cutFiles does not remove it.
        assertNull(LocalFileRolling.cutFiles(src.getPath(), MB));
        assertEquals(MB, new File(dir, "exact/exact.1.log").length());
        assertEquals(MB, new File(dir, "exact/exact.2.log").length());
        assertFalse(new File(dir, "exact/exact.3.log").exists());
        assertEquals(2 * MB, src.length());
    }

    @Test
    public void emptyFileKeepsFile() throws Exception {
        File f = sized(new File(dir, "empty/e.log"), 100);
        // emptyFile is expected to truncate to zero bytes while the file stays in place.
        LocalFileRolling.emptyFile(f.getPath());
        assertTrue(f.exists());
        assertEquals(0, f.length());
    }
}
