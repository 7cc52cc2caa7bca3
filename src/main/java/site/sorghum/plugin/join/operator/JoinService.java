package site.sorghum.plugin.join.operator;

import java.util.List;

/**
 * Walks an object or collection and fills every annotated join field; mode picks which of several
 * annotations applies.
 */
public interface JoinService {

    /**
     * 增强对象或集合自动匹配并依次进行关联查询或转换
     * @param paramList 被增强对象或集合
     * @param <T> 类
     * @return 增强后的对象
     */
    <T> List<T> join(List<?> paramList);

    /**
     * 增强对象或集合自动匹配并依次进行关联查询或转换
     * @param paramList 被增强对象或集合
     * @param mode   多条逻辑匹配的第n条
     * @param <T> 类
     * @return 增强后的对象
     */
    <T> List<T> join(List<?> paramList, int mode);

    /**
     * 增强对象或集合自动匹配并依次进行关联查询或转换
     * @param param 被增强对象或集合
     * @param <T> 类
     * @return 增强后的对象
     */
    <T> T join(Object param);

    /**
     * 增强对象或集合自动匹配并依次进行关联查询或转换
     * @param object 被增强对象或集合
     * @param mode   多条逻辑匹配的第n条
     * @param <T> 类
     * @return 被增强对象
     */
    <T> T join(Object object, int mode);
}
