/*
 * Records log items that could not be sent by appending them to per-reason files under the
 * config's fail path. rejectedExecution adds each rejection to a total shared by all handlers and
 * to a per-reason counter of this instance. It then formats the item with the logger's formatter
 * and writes it. The list variants write already formatted text or bytes without counting. Every
 * path ends in writeToLocalByBytes, which picks a file named after the logger and the reason.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.formatter.FZLogPatternFormatter;
import com.qq.fzlog.base.util.LogsConverterUtil;
import com.qq.fzlog.local.LocalLogWriter;
import com.qq.fzlog.util.ObjectConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class BaseRejectHandler implements RejectHandler {

    private FZLogConfig config;

    private FZLogPatternFormatter formatter;


    /**
     * Static, so it totals rejections across every handler in the process. The per-reason counters
     * below belong to one handler.
     */
    private final static AtomicLong failCounter = new AtomicLong();

    private AtomicLong offerQueueFailCounter = new AtomicLong();
    private AtomicLong asyncWaitTimeOutCounter = new AtomicLong();
    private AtomicLong consumerOfferQueueFailCounter = new AtomicLong();
    private AtomicLong sendFailCounter = new AtomicLong();
    private AtomicLong maxExccedFailCounter = new AtomicLong();

    private static long startTime = System.currentTimeMillis();

    private String loggerName;

    public BaseRejectHandler(String loggerName, FZLogConfig config, FZLogPatternFormatter formatter) {
        this.loggerName = loggerName;
        // Stores what ObjectConvertUtil.merge returns for the logger's config and a new
        // FZLogConfig. Encoding and fail path are read from that stored result.
        this.config = (FZLogConfig) ObjectConvertUtil.merge(config, new FZLogConfig(), false);
        this.formatter = formatter;
    }


    public void rejected(List<String> logs, RejectReason rejectReason) {
        writeToLocal(rejectReason.name(), logs);
    }

    public void rejectedByBytes(List<byte[]> logs, RejectReason rejectReason) {
        writeToLocalByBytes(rejectReason.name(), logs);
    }

    @Override
    public void rejectedExecution(LogItem logItem, RejectReason rejectReason) {
        failCounter.incrementAndGet();
        switch (rejectReason) {
            case OFFER_QUEUE_FAIL:
                offerQueueFailCounter.incrementAndGet();
                handleOfferQueueFail(logItem);
                break;
            case ASYNC_WAIT_TIME_OUT:
                asyncWaitTimeOutCounter.incrementAndGet();
                handleAsyncWaitTimeOut(logItem);
                break;
            case CONSUMER_OFFER_QUEUE_FAIL:
                consumerOfferQueueFailCounter.incrementAndGet();
                handleConsumerOfferQueueFail(logItem);
                break;
            case SEND_FAIL:
                sendFailCounter.incrementAndGet();
                handleSendFail(logItem);
                break;
            case MAX_SEND_SIZE_EXCEED:
                maxExccedFailCounter.incrementAndGet();
                handleMaxSendSizeFail(logItem);
                break;
            default:
                break;
        }
    }

    private void handleConsumerOfferQueueFail(LogItem logItem) {
        writeToLocal(RejectReason.CONSUMER_OFFER_QUEUE_FAIL.name(), logItem);
    }

    private void handleSendFail(LogItem logItem) {
        writeToLocal(RejectReason.SEND_FAIL.name(), logItem);
    }

    private void handleAsyncWaitTimeOut(LogItem logItem) {
        writeToLocal(RejectReason.ASYNC_WAIT_TIME_OUT.name(), logItem);
    }

    private void handleOfferQueueFail(LogItem logItem) {
        writeToLocal(RejectReason.OFFER_QUEUE_FAIL.name(), logItem);
    }

    private void handleMaxSendSizeFail(LogItem logItem) {
        writeToLocal(RejectReason.MAX_SEND_SIZE_EXCEED.name(), logItem);
    }


    /**
     * A null item is skipped. Otherwise the item is rendered into a one-element list with
     * formatLocal, using this handler's config and formatter.
     */
    private void writeToLocal(final String failReason, final LogItem logItem) {
        if (logItem != null) {
            List<String> msgs = new ArrayList<String>(1) {{
                add(AbstractLogItemConsumer.formatLocal(config, formatter, logItem));
            }};
            writeToLocal(failReason, msgs);
        }
    }

    /**
     * Each line is encoded with the configured encoding by LogsConverterUtil before taking the
     * byte path.
     */
    private void writeToLocal(final String failReason, final List<String> logs) {

        writeToLocalByBytes(failReason, LogsConverterUtil.convertToByteArray(logs, config.getEncoding()));
    }

    private void writeToLocalByBytes(final String failReason, final List<byte[]> logs) {
        // The name passed on is loggerName-reason in lower case. For logger order and SEND_FAIL it
        // is order-send_fail, which LocalLogWriter resolves under failPath.
        String logPath = LocalLogWriter.getLocalFilePath(config.getFailPath(), loggerName+ "-" + failReason.toLowerCase());
        LocalLogWriter.doWriteToLocalByBytes(logPath, config.getEncoding(), logs);
    }
}
