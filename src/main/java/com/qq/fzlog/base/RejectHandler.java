package com.qq.fzlog.base;

/**
 * Called when an item is dropped. reason tells at which stage it was dropped.
 */
interface RejectHandler {
    /**
     *
     * @param item log item
     * @param reason @see {@link RejectReason}
     */
    void rejectedExecution(LogItem item, RejectReason reason);
}
