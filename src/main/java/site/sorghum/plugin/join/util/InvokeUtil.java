package site.sorghum.plugin.join.util;

import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;

/**
 * 字段读写
 */
public class InvokeUtil {

    /**
     * Reads the field itself through ReflectUtil; no getter method is called.
     */
    public static Object invokeGetter(Object obj, Field field) {
        return ReflectUtil.getFieldValue(obj, field);
    }

    /**
     * The value is converted to the field's type before it is written.
     */
    public static void invokeSetter(Object obj, Field field, Object value) {
        ReflectUtil.setFieldValue(obj, field, value);
    }
}
