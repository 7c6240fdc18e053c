package com.qq.fzlog.api;

/**
 * Where a logger's items go: its local file, its consumer, or both.
 */
public enum LogType {
    LOCAL, REMOTE, ALL
}
