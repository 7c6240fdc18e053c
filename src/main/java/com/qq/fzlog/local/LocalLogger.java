/*
 * A logger whose default config is a copy of the global config with merged sending turned off. It
 * keeps a separate local path that starts from that config.
 */
package com.qq.fzlog.local;

import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.BaseLogger;

public class LocalLogger extends BaseLogger {
    /**
     * Field initializers run after the super constructor returns, so config here is the one passed
     * to BaseLogger, including the merge-disabled copy.
     */
    private String localPath = config.getLogPath();

    protected LocalLogger(String name) {
        super(name, getLocalFZConfig());
    }

    protected LocalLogger(String name, FZLogConfig config) {
        super(name, config);
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public static FZLogConfig getLocalFZConfig() {
        FZLogConfig config = FZConfigManager.getInstance().copyConfig();
        config.setMergeSend(false);
        return config;
    }

}
