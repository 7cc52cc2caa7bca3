/*
 * Declares the join operations that load related rows by a key value taken from an entity and
 * store them on it, either for one entity or for a whole list with a single query.
 */
package site.sorghum.plugin.join.operator;

import java.util.List;

import site.sorghum.plugin.join.common.JoinParam;

public interface JoinOperator {
    /**
     * 使用sql查询一条数据
     */
    public <T, R> T joinOne(JoinParam<T, R> joinParam, T entity);

    /**
     * 使用sql查询多条数据
     */
    public <T, R> T joinList(JoinParam<T, R> joinParam, T entity);


    /**
     * 多个同样的对象，只会执行一次sql,初始化A的属性值
     */
    public <T, R> List<T> batchJoinOne(JoinParam<T, R> joinParam, List<T> entitys);

    public <T, R> List<T> batchJoinList(JoinParam<T, R> joinParam, List<T> entityList);
}
