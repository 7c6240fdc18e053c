package com.qq.fzlog.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies field values between objects of the same class.
 */
public class ObjectConvertUtil {

    /**
     * Copies src's instance field values onto dest and returns dest. With copyNull false a null
     * field of src leaves dest's value.
     */
    public static Object merge(Object src, Object dest, boolean copyNull) {
        for (Class<?> c = src.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(src);
                    if (value != null || copyNull) {
                        f.set(dest, value);
                    }
                } catch (IllegalAccessException e) {
                    StdLogUtil.err("merge field " + f.getName() + " err:" + e);
                }
            }
        }
        return dest;
    }
}
