/*
 * Runs the SQL behind a join and stores the rows it returns on the entity. Each public method
 * reads the key from the entity's valueKey field, builds SQL from the JoinParam with ano2sql,
 * queries the injected DbContext through getList, and passes the result to variableInject.
 * variableInject writes the result into the entity's join result map, flattens it, or copies
 * chosen columns back onto entity fields. The batch methods send one query whose in-list holds the
 * distinct key values, group the rows by uniqueKey, and route each group to every entity whose
 * valueKey matches. Query failures surface as JoinAnnoException.
 */
package site.sorghum.plugin.join.operator.impl;

import cn.hutool.core.date.StopWatch;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.noear.solon.annotation.Inject;
import org.noear.wood.DbContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.common.JoinParam;
import site.sorghum.plugin.join.exception.JoinAnnoException;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.util.BeanUtil;
import site.sorghum.plugin.join.util.InvokeUtil;
import site.sorghum.plugin.join.util.Utils;

@Component
@org.noear.solon.annotation.Component
public class JoinOperatorImpl implements JoinOperator {
    private static final Logger log = LoggerFactory.getLogger(JoinOperatorImpl.class);

    /**
     * The database context, injected by either Solon or Spring; every query in this class goes
     * through it.
     */
    @Inject
    @Autowired
    DbContext dbContext;

    /**
     * Runs the full list query and keeps only the first row; when no row matches, it returns null
     * rather than throwing.
     */
    private <R> R getOne(String sql, Class<R> clazz, Object... param) {
        List<R> query = getList(sql, clazz, param);
        if (query.size() > 0) {
            return query.get(0);
        }
        return null;
    }

    /**
     * Synchronized, so only one query at a time runs through this operator.
     */
    private synchronized <R> List<R> getList(String sql, Class<R> clazz, Object... param) {
        List<R> query = null;
        try {
            log.debug("EasyJoin查询, sql: {} , param: {}", sql, param);
            // A Map target gets each row as a column-name map from getMapList; any other class is
            // mapped by getList(clazz). The raw cast lets the map list stand in for List<R>.
            if (Map.class.isAssignableFrom(clazz)) {
                query = (List) dbContext.sql(sql, param).getMapList();
            } else {
                query = dbContext.sql(sql, param).getList(clazz);
            }
        } catch (SQLException e) {
            log.error("EasyJoin查询失败, 异常：{} sql: {}", e.getMessage(), sql);
            // The checked SQLException is rethrown as the unchecked JoinAnnoException, with the
            // SQL text in the message.
            throw new JoinAnnoException("EasyJoin查询失败, 异常：" + e.getMessage() + "sql: " + sql);
        }
        return query;
    }

    /**
     * Builds the SQL for batchSize keys, and custom SQL takes precedence over generated SQL. For
     * example, fields {name, id}, uniqueKey id, table user, batchSize 3 and extraWhere "del=0"
     * give "select name,id from user where id in (?,?,?)  and del=0".
     */
    private String ano2sql(JoinParam joinParam, int batchSize) {
        // 自定义sql
        if (StrUtil.isNotBlank(joinParam.getSql())) {
            // The regex matches "=", any whitespace, and "#{uniqueKey}", and rewrites them as an
            // in-list with one placeholder per key. For example, "where id = #{uniqueKey}" with 2
            // keys becomes "where id in (?,? )".
            if (batchSize > 1) {
                // 多值的情况下，必须是sql注解。拼接sql，替换in (?, ?, ?)
                String regex = "=\\s*#\\{uniqueKey\\}";
                String repeatAndJoin = "in (" + StrUtil.repeatAndJoin("?", batchSize, ",") + " )";
                joinParam.setSql(joinParam.getSql().replaceAll(regex, repeatAndJoin));
                return joinParam.getSql();
            } else {
                // With one key, the placeholder becomes a single ? that is bound to that key.
                return joinParam.getSql().replace("#{uniqueKey}", "?");
            }
        }
        StringBuilder sql = new StringBuilder("select ");
        String[] field = joinParam.getField();
        // 字段
        if (field == null || field.length == 0) {
            sql.append("*");
        } else {
            // The uniqueKey is skipped inside the loop and appended once at the end, so it is
            // selected exactly once even when it is absent from field. batchJoin reads it from
            // each row to group the rows.
            for (String s : field) {
                if (s.equals(joinParam.getUniqueKey())) {
                    continue;
                }
                sql.append(s).append(",");
            }
            sql.append(joinParam.getUniqueKey());
        }
        // 条件
        StringBuilder inSql = new StringBuilder();
        // Emits one ? per key. The trailing comma is then removed, so 2 keys give " in (?,?) ".
        if (batchSize > 1) {
            inSql.append(" in (");
            for (int i = 0; i < batchSize; i++) {
                inSql.append("?").append(",");
            }
            inSql.deleteCharAt(inSql.length() - 1);
            inSql.append(") ");
        } else {
            inSql.append(" = ? ");
        }
        sql.append(" from ").append(joinParam.getTableName())
            .append(" where ").append(joinParam.getUniqueKey()).append(inSql);

        // extraWhere is appended as written after an "and".
        if (StrUtil.isNotBlank(joinParam.getExtraWhere())) {
            sql.append(" and ").append(joinParam.getExtraWhere());
        }
        return sql.toString();
    }

    /**
     * Reads the entity's valueKey field through its getter and binds that value as the only query
     * parameter.
     */
    private <T, R> R childQueryOne(JoinParam<T, R> joinParam, T entity) {
        String valueKey = joinParam.getValueKey();
        Object param = InvokeUtil.invokeGetter(entity, Utils.objFieldName2Field(entity, valueKey));
        String sql = ano2sql(joinParam, 1);
        return getOne(sql, joinParam.getTargetClass(), param);
    }

    private <T, R> List<R> childQueryList(JoinParam<T, R> joinParam, T entity) {
        String valueKey = joinParam.getValueKey();
        Object param = InvokeUtil.invokeGetter(entity, Utils.objFieldName2Field(entity, valueKey));
        String sql = ano2sql(joinParam, 1);
        return getList(sql, joinParam.getTargetClass(), param);
    }

    private <T, R> List<R> childQueryList(JoinParam<T, R> joinParam, List<T> entity) {
        String valueKey = joinParam.getValueKey();
        // Duplicate keys are dropped, so the number of placeholders equals the number of distinct
        // values. For example, keys 1, 1 and 2 give params [1, 2] and "in (?,?)".
        Object[] params = entity.stream().map(e -> InvokeUtil.invokeGetter(e, Utils.objFieldName2Field(e, valueKey))).distinct().toArray();
        String sql = ano2sql(joinParam, params.length);
        return getList(sql, joinParam.getTargetClass(), params);
    }

    private <T> void variableInject(Object entity, Map<String, Object> variableMap, JoinParam joinParam) {
        // join结果映射 查询参数不为空并不是基本类型 即为 @EasyJoin 或 @EasyJoins
        Map<Object, Object> resMap = Utils.getJoinResMap(entity);
        for (Object value : variableMap.values()) {
            // 如果查询结果是Map
            if (value instanceof Map) {
                // source 默认该字段名，flat需要指定 扁平化后会导致其它key被覆盖
                Map mapValue = (Map) value;
                // With flat, the row's columns become top-level keys. For example, a row
                // {name:"a", age:3} adds the keys name and age, overwriting any same-named
                // entries. Otherwise, the whole row is stored under sourceName.
                if (joinParam.getFlat()) {
                    resMap.putAll(mapValue);
                } else {
                    resMap.put(joinParam.getSourceName(), mapValue);
                }

                // 修改原值
                EasyJoin.RpData[] rpData = joinParam.getRpData();
                // Each rpData entry copies the row value under dataKey into the entity field
                // fieldName. A setter failure is rethrown as JoinAnnoException with the original
                // cause attached.
                for (EasyJoin.RpData rpDatum : rpData) {
                    String dataKey = rpDatum.dataKey(), fieldName = rpDatum.fieldName();
                    try {
                        InvokeUtil.invokeSetter(entity, Utils.objFieldName2Field(entity, fieldName), mapValue.get(dataKey));
                    } catch (Exception e) {
                        log.error("EasyJoin注入失败:{}", e.getMessage());
                        throw new JoinAnnoException("注入修改原值失败，" + e.getMessage()).withCause(e);
                    }
                }
            } else {
                // Flattening and rpData need map results, so a typed targetClass result is
                // rejected for both; no row (null) has nothing to flatten or copy.
                if (value != null && joinParam.getFlat()) {//不能扁平化
                    throw new JoinAnnoException("EasyJoin扁平化注入失败，扁平化注入的@EasyJoin无需填写targetClass参数。");
                }
                if (value != null && joinParam.getRpData().length > 0) {
                    throw new JoinAnnoException("EasyJoin注入失败，注入修改原值[rpData]的@EasyJoin无需填写targetClass参数。");
                }

                // Runs the JoinService on the fetched object or list in continueJoinMode, so the
                // annotations on the result are filled in before it is stored. The service bean is
                // looked up through BeanUtil on each call.
                if (joinParam.getContinueJoin()) {
                    BeanUtil.getBean(JoinService.class).join(value, joinParam.getContinueJoinMode());
                }
                // Non-map results, which include typed objects, lists and null, are stored under
                // sourceName.
                resMap.putAll(variableMap);
            }
        }
    }

    @Override
    public <T, R> T joinOne(JoinParam<T, R> joinParam, T entity) {
        // The two phases, query and injection, are timed separately, and the breakdown is logged
        // at debug level.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("【joinOne】开始数据库查询字典值");
        R queryOne = childQueryOne(joinParam, entity);
        stopWatch.stop();
        stopWatch.start("【joinOne】开始注入字典值");
        String sourceName = joinParam.getSourceName();
        // Wraps the single result as sourceName → row so that variableInject has one entry to
        // walk.
        variableInject(entity, MapUtil.of(sourceName, queryOne), joinParam);
        stopWatch.stop();
        log.debug(stopWatch.prettyPrint(TimeUnit.MILLISECONDS));
        return entity;
    }

    @Override
    public <T, R> T joinList(JoinParam<T, R> joinParam, T entity) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("【joinList】开始数据库查询字典值");
        List<R> queryList = childQueryList(joinParam, entity);
        stopWatch.stop();
        stopWatch.start("【joinList】开始注入字典值");
        String sourceName = joinParam.getSourceName();
        // The list may be empty; it is still stored under sourceName.
        variableInject(entity, MapUtil.of(sourceName, queryList), joinParam);
        stopWatch.stop();
        log.debug(stopWatch.prettyPrint(TimeUnit.MILLISECONDS));
        return entity;
    }

    @Override
    public <T, R> List<T> batchJoinOne(JoinParam<T, R> joinParam, List<T> entitys) {
        // Keeps only the first row of each key group; when several rows share a key, the rest are
        // ignored.
        return batchJoin(joinParam, entitys, e -> e.size() > 0 ? e.get(0) : null);
    }

    @Override
    public <T, R> List<T> batchJoinList(JoinParam<T, R> joinParam, List<T> entityList) {
        // Injects the whole row group for each key.
        return batchJoin(joinParam, entityList, e -> e);
    }

    /**
     * 一次查询所有关联数据，按唯一键分组后注入到对应的对象
     */
    private <T, R> List<T> batchJoin(JoinParam<T, R> joinParam, List<T> entitys, Function<List<R>, Object> function) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("【batchJoin】开始数据库查询字典值");
        List<R> queryList = childQueryList(joinParam, entitys);
        // Groups the rows by their uniqueKey value, read as a map entry for map rows or through
        // the getter for typed rows.
        Map<Object, List<R>> listMap = queryList.stream().collect(
            Collectors.groupingBy(e -> {
                if (e instanceof Map) {
                    Map map = (Map) e;
                    return map.get(joinParam.getUniqueKey());
                }
                return InvokeUtil.invokeGetter(e, Utils.objFieldName2Field(e, joinParam.getUniqueKey()));
            }));
        stopWatch.stop();
        stopWatch.start("【batchJoin】开始注入字典值");
        String sourceName = joinParam.getSourceName();
        // Keys are compared through StrUtil.toString, so a Long 5 in a row matches an Integer 5 or
        // a String "5" on the entity. Entities with no matching rows are left untouched. For
        // example, with entity keys 1, 2 and 3 and rows only for 1 and 2, entity 3 gets no
        // sourceName entry. Each group scans the whole entity list.
        listMap.forEach((k, vList) -> {
                entitys.stream()
                    .filter(e -> StrUtil.toString(k).equals(StrUtil.toString(InvokeUtil.invokeGetter(e, Utils.objFieldName2Field(e, joinParam.getValueKey())))))
                    .forEach(e -> variableInject(e, MapUtil.of(sourceName, function.apply(vList)), joinParam));
            }
        );
        stopWatch.stop();
        log.debug(stopWatch.prettyPrint(TimeUnit.MILLISECONDS));
        // Returns the same list, with its elements changed in place.
        return entitys;
    }
}
