/*
 * Prints each item's toString to standard output and buffers nothing, so flush has nothing to do.
 */
package com.qq.fzlog.base;

import com.qq.fzlog.api.LogType;

public class DefaultLogItemConsumer implements LogItemConsumer {

    @Override
    public void consume(LogItem logItem, LogType logType) {
        System.out.println(logItem.toString());
    }

    @Override
    public void flush() {

    }
}
