/*
 * Builds an FZLoggingEvent directly in a package outside the library and checks what four
 * converters read from it: the thread name, the logger name, the caller class found by the stack
 * walk, and the host address.
 */
package com.example;

import com.qq.fzlog.api.Level;
import com.qq.fzlog.base.FZLoggingEvent;
import com.qq.fzlog.base.converter.ClassOfCallerConverter;
import com.qq.fzlog.base.converter.IpConverter;
import com.qq.fzlog.base.converter.LoggerConverter;
import com.qq.fzlog.base.converter.ThreadConverter;

import java.net.InetAddress;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The converters that the pattern doesn't use, on an event built outside the library's packages.
 */
public class ConvertersTest {

    @Test
    public void convertersReadEvent() throws Exception {
        FZLoggingEvent event = new FZLoggingEvent(Level.INFO, "shop.orders", "{} and {} of {}", new Object[]{1, 2}, null);
        // Two args against three placeholders: the third {} is left as written.
        assertEquals("1 and 2 of {}", event.getFormattedMessage());
        assertEquals(Thread.currentThread().getName(), new ThreadConverter().convert(event));
        assertEquals("shop.orders", new LoggerConverter().convert(event));
        // com.example is outside com.qq.fzlog. and java., so the stack walk skips the converter
        // and event frames and stops at this test class.
        assertEquals(getClass().getName(), new ClassOfCallerConverter().convert(event));
        assertEquals(InetAddress.getLocalHost().getHostAddress(), new IpConverter().convert(event));
    }
}
