/*
 * Re-encodes text between named charsets and returns the source unchanged when the names match
 * ignoring case. When from is unsupported, it logs the error and also returns the source.
 */
package com.qq.fzlog.base.util;

import com.qq.fzlog.util.StdLogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class EncodingUtil {
    /**
     * 解码、编码，空串也处理
     */
    public static String convert(String source, String from, String to) {
        if(!from.equals(to)&&!from.toUpperCase().equals(to.toUpperCase())){//编码名相同（忽略大小写）时直接返回原串
            try {
				// For from=GBK and to=UTF-8, the text is encoded as GBK, decoded back, re-encoded
				// as UTF-8 and decoded as UTF-8.
				return new String(convert(source.getBytes(from), from, to), to);//按from取bytes，转为to编码后再构造字符串
			} catch (UnsupportedEncodingException e) {
				StdLogUtil.err("convert err:"+e);
			}
        }
        return source;
    }
    
    /**
     * Decodes the bytes with from and re-encodes them with to; Charset.forName throws unchecked
     * exceptions for unknown names, and this method does not catch them.
     */
    public static byte[] convert(byte[] source, String from, String to) {
        return new String(source, Charset.forName(from)).getBytes(Charset.forName(to));
    }

}
