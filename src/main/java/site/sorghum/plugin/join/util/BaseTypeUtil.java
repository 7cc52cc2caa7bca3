package site.sorghum.plugin.join.util;

import cn.hutool.core.util.ClassUtil;

/**
 * Decides which field types processEasyJoin treats as join keys.
 */
public class BaseTypeUtil {

    /**
     * Primitives, their wrappers, strings, numbers, dates and enums: a field of such a type holds
     * a key to join on.
     */
    public static boolean isBaseDataType(Class<?> clazz) {
        return ClassUtil.isSimpleValueType(clazz);
    }
}
