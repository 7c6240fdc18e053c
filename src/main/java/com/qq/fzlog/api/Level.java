package com.qq.fzlog.api;

/**
 * Log levels; a logger keeps an item whose value is at or above its own level's value.
 */
public enum Level {
    DEBUG(0), INFO(1), WARN(2), ERROR(3), FATAL(4);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
