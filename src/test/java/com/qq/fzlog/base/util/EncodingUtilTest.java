/*
 * Tests converting bytes and strings between UTF-8 and GBK, and converting lists of logs to byte
 * arrays and back. With an unknown charset name, the tests expect the input back rather than an
 * exception.
 */
package com.qq.fzlog.base.util;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * EncodingUtil and LogsConverterUtil, there and back.
 */
public class EncodingUtilTest {

    @Test
    public void convertsBytesAndStrings() throws Exception {
        byte[] gbk = EncodingUtil.convert("测试".getBytes("UTF-8"), "UTF-8", "GBK");
        assertArrayEquals("测试".getBytes("GBK"), gbk);
        assertArrayEquals("测试".getBytes("UTF-8"), EncodingUtil.convert(gbk, "GBK", "UTF-8"));
        assertEquals("测试", EncodingUtil.convert("测试", "UTF-8", "GBK"));
        String s = new String("same");
        // Charset names that differ only in case return the very same instance, checked with
        // assertSame rather than equality.
        assertSame(s, EncodingUtil.convert(s, "utf-8", "UTF-8"));
        // An unknown source charset returns the input string itself.
        assertSame(s, EncodingUtil.convert(s, "NO-SUCH-CHARSET", "UTF-8"));
    }

    @Test
    public void logsThereAndBack() throws Exception {
        List<String> logs = Arrays.asList("测试", "ceshi");
        List<byte[]> bytes = LogsConverterUtil.convertToByteArray(logs, "GBK");
        assertArrayEquals("测试".getBytes("GBK"), bytes.get(0));
        assertEquals(logs, LogsConverterUtil.convertToStringList(bytes, "GBK"));
        // With an unknown charset both ways, ASCII text still comes back as "ceshi".
        assertEquals(Arrays.asList("ceshi"), LogsConverterUtil.convertToStringList(
                LogsConverterUtil.convertToByteArray(Arrays.asList("ceshi"), "NO-SUCH-CHARSET"), "NO-SUCH-CHARSET"));
    }
}
