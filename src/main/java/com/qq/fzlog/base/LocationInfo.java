package com.qq.fzlog.base;

/**
 * Where an event was made: the caller's class name.
 */
public class LocationInfo {

    private final String className;

    public LocationInfo(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
