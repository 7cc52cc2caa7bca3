/*
 * Unchecked exception that the plugin's utilities, such as AssertUtil, throw with a plain message.
 */
package site.sorghum.plugin.exception;

/**
 * 插件通用异常
 */
public class CommonPluginException extends RuntimeException {

    public CommonPluginException(String message) {
        super(message);
    }
}
