/*
 * Null-or-empty check; a whitespace-only string counts as not empty.
 */
package com.qq.fzlog.util;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
