/*
 * Converts batches of log lines between strings and bytes in a named charset, one output per input
 * and in the same order. When the charset name is unsupported, it prints the stack trace and uses
 * the platform default charset for that item.
 */
package com.qq.fzlog.base.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LogsConverterUtil {
    public static List<String> convertToStringList(List<byte[]> bytes, String encoding) {
        // Presized to the input size, since each item adds exactly one entry, whether or not the
        // catch branch runs.
        List<String> logs = new ArrayList<String>(bytes.size());
        for (byte[] item : bytes) {
            try {
                logs.add(new String(item, encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                logs.add(new String(item));//编码不支持时使用默认编码
            }
        }
        return logs;
    }

    public static List<byte[]> convertToByteArray(List<String> logs, String encoding) {
        // Same one-to-one rule in the reverse direction; the default-charset fallback can give
        // different bytes than the named charset would.
        List<byte[]> bytes = new ArrayList<byte[]>(logs.size());
        for (String item : logs) {
            try {
                bytes.add(item.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bytes.add(item.getBytes());
            }
        }
        return bytes;
    }
}
