/*
 * Unchecked exception that carries a configuration error message.
 */
package com.qq.fzlog.base.exception;

/**
 * 如果config有任何异常，抛出ConfigException异常
 * 
 */
public class ConfigException extends RuntimeException {

    public ConfigException(String loadConfigErr) {
        super(loadConfigErr);
    }
}
