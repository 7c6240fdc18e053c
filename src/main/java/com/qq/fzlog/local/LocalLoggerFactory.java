/*
 * Builds loggers of type LOCAL. It takes the base factory's logger, then replaces its consumer
 * with a LocalLogWriter and its reject handler with one built from the logger's own config and
 * formatter.
 */
package com.qq.fzlog.local;

import com.qq.fzlog.api.LogType;
import com.qq.fzlog.api.config.FZConfigManager;
import com.qq.fzlog.api.config.FZLogConfig;
import com.qq.fzlog.base.BaseLogger;
import com.qq.fzlog.base.BaseLoggerFactory;
import com.qq.fzlog.base.BaseRejectHandler;

public class LocalLoggerFactory extends BaseLoggerFactory {

    @Override
    public BaseLogger getLogger(String name, FZLogConfig config) {
        // A null config is replaced by a copy of the global config. The copy is then changed, so
        // the shared instance is not touched.
        if (config == null) {
            config = FZConfigManager.getInstance().copyConfig();
        }
        config.setLogType(LogType.LOCAL);
        BaseLogger logger = super.getLogger(name,config);
        logger.setConsumer(new LocalLogWriter(logger));
        // The old handler is cleared before the new one is built from the logger's final config
        // and formatter.
        logger.setRejectHandler(null);
        logger.setRejectHandler(new BaseRejectHandler(name,
                logger.getConfig(), logger.getFormatter()));

        return logger;
    }

    public  BaseLogger getLogger(String name, String path) {
        FZLogConfig cfg = FZConfigManager.getInstance().copyConfig();
        // Only the log path and type differ from the global config, and the other getLogger then
        // sets the consumer and handler.
        cfg.setLogPath(path);
        cfg.setLogType(LogType.LOCAL);
        return getLogger(name, cfg);
    }

}
