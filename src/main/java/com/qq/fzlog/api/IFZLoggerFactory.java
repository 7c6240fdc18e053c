package com.qq.fzlog.api;

import com.qq.fzlog.api.config.FZLogConfig;

/**
 * Creates and caches loggers, from the global config or from a given one.
 */
public interface IFZLoggerFactory {

    Logger getLogger(String name);

    Logger getLogger(String name, FZLogConfig config);
}
