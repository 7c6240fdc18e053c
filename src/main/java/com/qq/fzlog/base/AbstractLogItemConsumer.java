/*
 * Turns log items into formatted text and sends them either to a local file through LocalLogWriter
 * or to a remote sender that subclasses supply through the three abstract send methods. In merge
 * mode, remote records are encoded and buffered into a batch capped at 3145728 bytes. The batch is
 * handed over when it reaches the configured merge size, when the shared remote queue drains, or
 * when flush is called. Without merge mode, each record is sent alone. Batch state is guarded by
 * the instance lock, so a periodic flush and appends from the consuming thread do not interleave.
 * Failed batches and oversized records go to the logger's reject handler.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.LogType;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.formatter.FZLogPatternFormatter;
import com.qq.fzlog.local.LocalLogWriter;
import com.qq.fzlog.util.StdLogUtil;
import com.qq.fzlog.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractLogItemConsumer implements LogItemConsumer {

    private final BaseLogger logger;

    /**
     * Running byte total of the records held in mergeBytes. It is reset to zero together with the
     * list after each batch hand-off.
     */
    private long mergeMsgSize = 0L;
    private AtomicLong count = new AtomicLong(0);

    private List<byte[]> mergeBytes = new ArrayList<byte[]>();
    private final FZLogConfig fzLogConfig;

    /**
     * fzLogConfig is set only after init runs, so code added to init must not read it.
     */
    protected AbstractLogItemConsumer(BaseLogger logger) {
        this.logger = logger;
        init(logger);
        this.fzLogConfig = logger.getConfig();
    }

    protected BaseLogger getLogger() {
        return logger;
    }

    private void init(BaseLogger logger) {
        StdLogUtil.debug(logger.getName() + "AbstractLogItemConsumer init start");

        StdLogUtil.debug(logger.getName() + "AbstractLogItemConsumer init end");
    }

    @Override
    public void consume(LogItem logItem, LogType logType) {
        if (StdLogUtil.debugOn) {
            StdLogUtil.debug("consume:" + logItem);
        }
        switch (logType) {
            case LOCAL:
                writeToLocal(logItem);
                break;
            case REMOTE:
                writeToRemote(logItem);
                break;
            default:
                break;
        }
    }

    /**
     * The single formatted line is wrapped in a list because doWriteToLocal takes a list. The path
     * is built from the logger's log path and name.
     */
    private void writeToLocal(final LogItem logItem) {
        String logPath = LocalLogWriter.getLocalFilePath(logger.getLogPath(), logger.getName());
        List<String> msgs = new ArrayList<String>(1) {{
            add(formatLocal(logItem));
        }};
        LocalLogWriter.doWriteToLocal(logPath, getLogger().getConfig().getEncoding(), msgs);
    }

    private void writeToRemote(LogItem item) {
        FZLogConfig cfg = getLogger().getConfig();
        if (cfg.isMergeSend()) {
            sendByBatch(item);
        } else {
            doSendBySingle(formatLogItem(item));
        }
    }

    private synchronized void sendByBatch(LogItem item) {
        FZLogConfig cfg = getLogger().getConfig();
        String msg = formatLogItem(item);

        StdLogUtil.debug("sendByBatch item:" + msg);

        // Encodes with the configured charset. If that charset name is unsupported, the error is
        // logged and the platform default is used instead, so the byte count can differ.
        byte[] arr;
        try {
            arr = msg.getBytes(cfg.getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            StdLogUtil.err("encoding err");
            arr = msg.getBytes(); // use default encoding
        }
        // A single record above 3145728 bytes is never sent. The pending batch goes out first, and
        // then this record is passed to the reject handler.
        if (arr.length > 3145728) {
            doSendAndReset(); // let's send the prev records first
            // reject this record immediately when the log item content's size exceed the max(3m)
            reject(item, RejectReason.MAX_SEND_SIZE_EXCEED);
        } else {
            // Example: with 3,000,000 bytes pending and a 200,000-byte record, the total of
            // 3,200,000 exceeds 3,145,728. The pending batch is sent and the record starts a new
            // one.
            if (mergeMsgSize + arr.length > 3145728L) {
                // the max size(3M) exceed after this record append
                doSendAndReset();
            }
            mergeBytes.add(arr);
            mergeMsgSize += arr.length;
            StdLogUtil.debug("merge size:" + mergeMsgSize);
            // && binds tighter than ||. The batch is sent once the merge size is reached, or, when
            // sendWhenQueueEmpty is on, as soon as the shared remote queue is empty.
            if (mergeMsgSize >= cfg.getMergeSize() || cfg.getSendWhenQueueEmpty() && getQueue().isEmpty()) {
                doSendAndReset();
            }
        }
    }

    /**
     * Does nothing while nothing is buffered. On a failed send, the records are copied into a new
     * list because mergeBytes is cleared right after. The batch is dropped from memory whether the
     * send succeeded or not.
     */
    private synchronized void doSendAndReset() {
        if (mergeMsgSize > 0) {
            StdLogUtil.debug("doSendAndReset merge size:" + mergeMsgSize + " logs size " + mergeBytes.size());
            boolean sendRet = doSendByBatchByBytes(mergeBytes);
            if (!sendRet) {
                List<byte[]> logsCopy = new ArrayList<byte[]>(mergeBytes);
                rejectByBytes(logsCopy, RejectReason.SEND_FAIL);
            }
            mergeMsgSize = 0;
            mergeBytes.clear();
        }

    }

    protected abstract boolean doSendBySingle(String msg);

    protected abstract boolean doSendByBatch(List<String> logs);

    protected abstract boolean doSendByBatchByBytes(List<byte[]> logs);


    protected void reject(LogItem logItem, RejectReason rejectReason) {
        if (getLogger().rejectHandler != null) {
            getLogger().rejectHandler.rejectedExecution(logItem, rejectReason);
        }
    }

    protected void reject(List<String> logs, RejectReason rejectReason) {
        if (getLogger().rejectHandler != null) {
            getLogger().rejectHandler.rejected(logs, rejectReason);
        }
    }

    protected void rejectByBytes(List<byte[]> logs, RejectReason rejectReason) {
        if (getLogger().rejectHandler != null) {
            getLogger().rejectHandler.rejectedByBytes(logs, rejectReason);
        }
    }

    /**
     * With keep-old-format, the item's toString is the message. Otherwise the format string is
     * preferred, and the pre-built string is used only when the format is empty. Args and
     * throwable go to the logger's formatter, and items that are not FZLogItem fall back to
     * toString.
     */
    protected String formatLogItem(LogItem logItem) {
        if (logItem instanceof FZLogItem) {
            FZLogItem item = (FZLogItem) logItem;
            final String msg;
            if (fzLogConfig.getKeepOldFormat()) {
                msg = logItem.toString();
            } else {
                msg = StringUtils.isEmpty(item.getFormat()) ? item.getStr() : item.getFormat();
            }

            return logger.getFormatter().format(new FZLoggingEvent(logItem.getLevel(), item.getLoggerName(), msg, item.getArgs(), item.getThrowInfo()));
        } else {
            return logItem.toString();
        }
    }

    protected String formatLocal(LogItem logItem) {
        return formatLocal(logger.getConfig(), logger.formatter, logItem);
    }

    /**
     * Static counterpart of formatLogItem, so BaseRejectHandler can render a line with its own
     * config and formatter.
     */
    public static String formatLocal(FZLogConfig fzLogConfig, FZLogPatternFormatter formatter, LogItem logItem) {
        if (logItem instanceof FZLogItem) {
            FZLogItem item = (FZLogItem) logItem;
            final String msg;
            if (fzLogConfig.getKeepOldFormat()) {
                msg = logItem.toString();
            } else {
                msg = StringUtils.isEmpty(item.getFormat()) ? item.getStr() : item.getFormat();
            }

            return formatter.format(new FZLoggingEvent(item.getLevel(), item.getLoggerName(), msg, item.getArgs(), item.getThrowInfo()));
        } else {
            return logItem.toString();
        }
    }

    /**
     * The factory-wide remote queue is shared by every logger, not owned by this consumer.
     */
    private BlockingQueue<LogItem> getQueue() {
        return BaseLoggerFactory.remoteQueue;
    }

    /**
     * Hands over whatever is buffered. The factory's periodic task calls flush on each logger's
     * consumer.
     */
    @Override
    public void flush() {
        doSendAndReset();
    }
}
