package site.sorghum.plugin.util;

import site.sorghum.plugin.exception.CommonPluginException;

/**
 * 断言工具
 */
public class AssertUtil {

    /**
     * Throws a CommonPluginException with the message when obj is null or an empty string.
     */
    public static void isNull(Object obj, String message) {
        isNull(obj, new CommonPluginException(message));
    }

    /**
     * Throws e when obj is null or an empty string.
     */
    public static void isNull(Object obj, RuntimeException e) {
        // Only the exact empty string counts; a blank string such as " " or an empty collection
        // passes.
        if (obj == null || "".equals(obj)) {
            throw e;
        }
    }

    /**
     * Throws e when obj is not null.
     */
    public static void notNull(Object obj, RuntimeException e) {
        if (obj != null) {
            throw e;
        }
    }

    /**
     * Runs action when obj is not null.
     */
    public static void notNull(Object obj, Runnable action) {
        // EntityCast uses this to write a value only when it is non-null.
        if (obj != null) {
            action.run();
        }
    }
}
