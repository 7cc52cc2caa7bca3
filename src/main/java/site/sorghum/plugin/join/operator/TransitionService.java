package site.sorghum.plugin.join.operator;

/**
 * Fills the join and transition fields of an object or collection, walking nested fields.
 */
public interface TransitionService {

    /**
     * 增强对象或集合自动匹配并依次进行关联查询或转换
     * @param result 被增强对象或集合
     * @param <T> 类
     * @return 被增强对象
     */
    <T> T transition(Object result);

    /**
     * 增强对象或集合自动匹配并依次进行关联查询或转换
     * @param result 被增强对象或集合
     * @param mode   多条逻辑匹配的第n条
     * @param <T> 类
     * @return 被增强对象
     */
    <T> T transition(Object result, int mode);
}
