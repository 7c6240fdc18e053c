/*
 * Reads fzlog.properties once, on the first getInstance call, through the context class loader,
 * and builds the shared global FZLogConfig from it. Each instance field of FZLogConfig is looked
 * up under "fzlog." plus its snake-case name, and the text is parsed by the field's type. Loggers
 * receive field-by-field copies from copyConfig, so their changes do not reach the global object.
 * A value that fails to parse throws ConfigException out of the constructor, and instance stays
 * null, so the next getInstance reads the file again.
 */
package com.qq.fzlog.api.config;

import com.qq.fzlog.base.exception.ConfigException;
import com.qq.fzlog.util.ObjectConvertUtil;
import com.qq.fzlog.util.StdLogUtil;
import com.qq.fzlog.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Holds the global config, read once from fzlog.properties on the classpath (defaults where there
 * is none), and hands out copies of it for loggers.
 */
public class FZConfigManager {

    private static final String CONF_NAME = "fzlog.properties";
    private static final String KEY_PREFIX = "fzlog.";

    private static FZConfigManager instance;

    private final FZLogConfig config;

    private FZConfigManager() {
        this.config = load();
    }

    /**
     * Synchronized so that callers racing on first use build a single manager; if load throws,
     * nothing is stored.
     */
    public static synchronized FZConfigManager getInstance() {
        if (instance == null) {
            instance = new FZConfigManager();
        }
        return instance;
    }

    /**
     * Returns the shared object itself, so calling a setter on it changes the global config that
     * later copies start from.
     */
    public FZLogConfig getConfig() {
        return config;
    }

    public FZLogConfig copyConfig() {
        return copyConfig(null);
    }

    /**
     * A new copy of c, or of the global config when c is null.
     */
    public FZLogConfig copyConfig(FZLogConfig c) {
        // With copyNull true the copy matches the source exactly, nulls included, instead of
        // keeping a default of the fresh object wherever the source holds null.
        return (FZLogConfig) ObjectConvertUtil.merge(c == null ? config : c, new FZLogConfig(), true);
    }

    private static FZLogConfig load() {
        FZLogConfig cfg = new FZLogConfig();
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONF_NAME);
        if (in == null) {
            StdLogUtil.log("no " + CONF_NAME + " found use default config");
            return cfg;
        }
        Properties p = new Properties();
        try {
            // Reading through a UTF-8 reader keeps non-ASCII values intact, where Properties.load
            // on a raw stream would decode ISO-8859-1.
            p.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new ConfigException("load " + CONF_NAME + " err:" + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                StdLogUtil.err("close " + CONF_NAME + " err:" + e);
            }
        }
        for (Field f : FZLogConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            // Each capital letter gets an underscore before it and the whole name is lower-cased:
            // maxLocalQueueSize becomes fzlog.max_local_queue_size.
            String key = KEY_PREFIX + f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
            String value = p.getProperty(key);
            // An absent or empty key leaves the field at its constructor default.
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            try {
                f.setAccessible(true);
                f.set(cfg, parse(f.getType(), value.trim()));
            } catch (Exception e) {
                throw new ConfigException("bad value of " + key + ": " + value + " " + e);
            }
        }
        return cfg;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.valueOf(value);
        }
        if (type == long.class) {
            return Long.valueOf(value);
        }
        if (type == boolean.class) {
            // Boolean.valueOf turns any other text into false; this check makes a value such as
            // "yes" an error instead.
            if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                throw new IllegalArgumentException("not a boolean");
            }
            return Boolean.valueOf(value);
        }
        if (type.isEnum()) {
            // Upper-casing lets "local" match LOCAL; an unknown name throws
            // IllegalArgumentException, which load wraps in ConfigException.
            return Enum.valueOf((Class) type, value.toUpperCase());
        }
        // Every remaining FZLogConfig field is a String, so the text is stored as read.
        return value;
    }
}
