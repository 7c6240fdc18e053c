/*
 * Appends log lines for a logger to a dated local file, holding a lock for that file path while
 * writing. Single items, string batches and byte batches all end in the static doWriteToLocal. It
 * records the path in StorageManager.paths, takes the lock StorageManager gives for that path,
 * creates the parent folder, appends each line, and releases streams and lock in its finally
 * block. The file name comes from the logger's log path and name plus DateUtil's format of the
 * current time.
 */
package com.qq.fzlog.local;

import com.qq.fzlog.base.AbstractLogItemConsumer;
import com.qq.fzlog.base.BaseLogger;
import com.qq.fzlog.base.StorageManager;
import com.qq.fzlog.base.util.LogsConverterUtil;
import com.qq.fzlog.util.DateUtil;
import com.qq.fzlog.util.StdLogUtil;
import com.qq.fzlog.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.FileUtils;

public class LocalLogWriter extends AbstractLogItemConsumer {

    private static final AtomicLong logSizeCounter = new AtomicLong();

    /**
     * Construction already creates the folder above the configured log path, before any write
     * happens.
     */
    public LocalLogWriter(BaseLogger logger) {
        super(logger);
        init();
    }

    @Override
    public boolean doSendBySingle(String logItem) {
        // The one item is wrapped in a list so it takes the same write path as a batch. The method
        // returns true even when the write fails, because doWriteToLocal catches and prints every
        // exception.
        List<String> logs = new ArrayList<String>(1) {{
            add(logItem);
        }};
        doWriteToLocal(logs);
        return true;
    }

    @Override
    protected boolean doSendByBatch(List<String> logs) {
        doWriteToLocal(logs);
        return true;
    }

    @Override
    protected boolean doSendByBatchByBytes(List<byte[]> logs) {
        // Byte items are turned into strings with the same encoding that is then used to write
        // them.
        doWriteToLocalByBytes(getLocalFilePath(getLogger().getLogPath(), getLogger().getName()),
                getLogger().getConfig().getEncoding(), logs);
        return true;
    }

    private void init() {
        // This reads the path from the config, while writes use getLogger().getLogPath(). Because
        // mkdir creates only the parent of the path it is given, this makes the folder above the
        // log folder, not the log folder itself.
        String logPath = getLogger().getConfig().getLogPath();
        mkdir(logPath);
    }

    protected void doWriteToLocal(List<String> logs) {
        doWriteToLocal(getLocalFilePath(getLogger().getLogPath(), getLogger().getName()),
                getLogger().getConfig().getEncoding(), logs);
    }

    public static void doWriteToLocal(String logFullPath, String encoding, List<String> logs) {
        // The path is recorded before the lock is taken, so it stays listed even if the write
        // fails.
        StorageManager.paths.add(logFullPath);
        Writer bw = null;
        OutputStream os = null;
        Lock lock = null;
        try {
            // The lock is held for the whole mkdir, open, write and close sequence, so two callers
            // using the same lock never interleave lines in one file.
            lock = StorageManager.getLock(logFullPath);
            lock.lock();
            mkdir(logFullPath);
            // Append mode keeps earlier content. An empty list still creates the file if it is
            // missing.
            os = new FileOutputStream(logFullPath,
                    true);
            // A null or empty encoding falls back to UTF-8.
            bw = new BufferedWriter(new OutputStreamWriter(os,
                    StringUtils.isEmpty(encoding) ? "UTF-8" : encoding));


            for (String item : logs) {
                bw.write(item);
                bw.write("\n");
            }
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            StdLogUtil.err("doWriteToLocal err:" + e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The lock is null only if getLock threw. Unlocking last keeps other writers out until
            // both streams are closed.
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    public static void doWriteToLocalByBytes(String logFullPath, String encoding, List<byte[]> logs) {
        doWriteToLocal(logFullPath, encoding, LogsConverterUtil.convertToStringList(logs, encoding));
    }

    public static String getLocalFilePath(String dir, String file) {
        // For example, dir "logs" and name "app" give "logs/app-<formatted date>.log" with a "/"
        // separator.
        return dir + File.separator + file + "-" + DateUtil.format(new Date()) + ".log";
    }

    /**
     * 创建本地目录
     */
    private static void mkdir(String logPath) {
        if (StringUtils.isEmpty(logPath)) {
            return;
        }
        // getParent returns null for a bare file name such as "app.log", and then no folder is
        // created.
        String dir = new File(logPath).getParent();
        // This creates only the parent of the given path, and only if it is missing. An unwritable
        // folder is reported but not treated as an error.
        if (!StringUtils.isEmpty(dir) && !new File(dir).exists()) {
            try {
                FileUtils.forceMkdir(new File(dir));
                // A folder that was created but is not writable is only reported, so the later
                // write fails inside doWriteToLocal's catch.
                if (!new File(dir).canWrite()) {
                    StdLogUtil.err(logPath + " can not be write ");
                }
            } catch (IOException e) {
                e.printStackTrace();
                StdLogUtil.err(logPath + " io err " + e.getMessage());
            }
        }
    }

}
