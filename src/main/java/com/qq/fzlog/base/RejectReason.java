/*
 * Reasons a log item can be rejected, each carrying a fixed int code from 0 to 4.
 */
package com.qq.fzlog.base;

public enum RejectReason {
    OFFER_QUEUE_FAIL(0)
    ,ASYNC_WAIT_TIME_OUT(1)
    ,CONSUMER_OFFER_QUEUE_FAIL(2)
    ,SEND_FAIL(3)
    ,MAX_SEND_SIZE_EXCEED(4)
    ;

    RejectReason(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }
}
