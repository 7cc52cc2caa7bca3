package site.sorghum.plugin.join.exception;

/**
 * 关联查询或转换失败时抛出
 */
public class JoinAnnoException extends RuntimeException {

    /**
     * Unchecked; query and injection failures are all reported through this type.
     */
    public JoinAnnoException(String message) {
        super(message);
    }

    /**
     * Sets the cause and returns this exception, so it can be thrown in one statement.
     */
    public JoinAnnoException withCause(Throwable cause) {
        initCause(cause);
        return this;
    }
}
