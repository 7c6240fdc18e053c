package com.qq.fzlog;

import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.base.exception.ConfigException;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * A value in fzlog.properties that doesn't parse throws ConfigException.
 */
public class ConfigErrorTest {

    @Test
    public void badValuesThrow() throws Exception {
        for (String line : new String[]{"fzlog.max_local_queue_size=many", "fzlog.async_send=yes", "fzlog.level=LOUD"}) {
            TestSupport.configure(line);
            try {
                FZConfigManager.getInstance();
                fail(line);
            } catch (ConfigException expected) {
                // the manager stays unset, so the next line is read anew
            }
        }
    }
}
