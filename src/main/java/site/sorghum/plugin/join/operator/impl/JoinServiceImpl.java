/*
 * Walks objects and collections and runs, through the injected JoinOperator, the @EasyJoin or
 * @EasyJoins joins declared on their fields. For one object, autoJoinAfter handles each annotated
 * field: a collection field goes to batchAutoJoinAfter, a base-type key field triggers joinOne or
 * joinList, and any other field is walked recursively. batchAutoJoinAfter does the same for a
 * collection, using the first element's class for field metadata and calling the batch operator
 * methods, so each key field costs one query for the whole list. The mode argument picks which of
 * a field's annotations applies.
 */
package site.sorghum.plugin.join.operator.impl;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.noear.solon.annotation.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.EasyJoins;
import site.sorghum.plugin.join.common.EasyJoinMetaData;
import site.sorghum.plugin.join.common.JoinParam;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.util.BaseTypeUtil;
import site.sorghum.plugin.join.util.InvokeUtil;
import site.sorghum.plugin.join.util.Utils;

@Component
@org.noear.solon.annotation.Component
@Deprecated
public class JoinServiceImpl implements JoinService {
    private static final Logger log = LoggerFactory.getLogger(JoinServiceImpl.class);

    @Inject
    @Autowired
    JoinOperator joinOperator;

    @Override
    public <T> List<T> join(List<?> paramList, int mode) {
        // The list overload goes straight to the batch path, so each key field is joined for the
        // whole list with one query.
        return (List<T>) batchAutoJoinAfter(paramList, mode);
    }

    @Override
    public <T> T join(Object param, int mode) {
        return (T) autoJoinAfter(param, mode);
    }

    @Override
    public <T> List<T> join(List<?> paramList) {
        // Mode 0 is the default when no mode is given.
        return join(paramList, 0);
    }

    @Override
    public <T> T join(Object param) {
        return join(param, 0);
    }


    private Object autoJoinAfter(Object result, int mode){
        // A null result, such as a nested object left null, has nothing to join.
        if (result == null) {
            return null;
        }
        // A collection passed as a single object is handed to the batch path, and the same
        // collection is returned.
        if (result instanceof Collection) {
            Collection<?> list = (Collection<?>) result;
            batchAutoJoinAfter(list, mode);
            return result;
        }
        // The field list comes from EasyJoinMetaData for the object's runtime class; only fields
        // that carry a join annotation are acted on.
        List<Field> fields = EasyJoinMetaData.get(result.getClass()).getFields();
        for (Field field : fields) {
            if (AnnotationUtil.hasAnnotation(field, EasyJoins.class) || AnnotationUtil.hasAnnotation(field, EasyJoin.class)) {
                Class<?> type = field.getType();
                Object fieldValue = InvokeUtil.invokeGetter(result, field);
                // A collection-typed annotated field has its elements joined as a batch; a null
                // value returns at the batch method's null check.
                if (ClassUtil.isAssignable(Collection.class, type)) {
                    Collection<?> list = (Collection<?>)fieldValue;
                    batchAutoJoinAfter(list, mode);
                    continue;
                }
                // A base-type field holds the key. Its annotation decides whether one row or a
                // list is joined onto this object.
                if (BaseTypeUtil.isBaseDataType(type)) {
                    EasyJoins easyJoins = AnnotationUtil.getAnnotation(field, EasyJoins.class);
                    // A lone @EasyJoin is wrapped in an array, so both forms go through the same
                    // mode search.
                    EasyJoin[] annotations = easyJoins != null ? easyJoins.value() : new EasyJoin[]{AnnotationUtil.getAnnotation(field, EasyJoin.class)};
                    EasyJoin annotation = null;
                    for (EasyJoin easyJoin : annotations) {
                        if (easyJoin.mode() == mode) {
                            annotation = easyJoin;
                            break;
                        }
                    }
                    // Falls back to the first annotation. For example, with annotations of modes 0
                    // and 1 and mode 2 requested, the first one listed is used.
                    if (annotation == null) {
                        annotation = annotations[0];
                    }
                    if (annotation.isList()) {
                        joinOperator.joinList(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
                        continue;
                    }
                    joinOperator.joinOne(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
                    continue;
                }
                // Any remaining field type is treated as a nested object and walked with the same
                // mode; a null value stops at the null check.
                if (ClassUtil.isAssignable(Object.class, type)) {
                    autoJoinAfter(fieldValue, mode);
                }
            }
        }
        return result;
    }


    /**
     * Returns null or an empty collection unchanged, without looking up metadata.
     */
    private Object batchAutoJoinAfter(Collection<?> results, int mode) {
        // 健壮性校验
        if (results == null || results.size() == 0) {
            return results;
        }
        // Every element is read with the first element's field list, so the collection must hold
        // objects of one class.
        Object next = results.iterator().next();
        Utils.getJoinResMap(next);
        // The operator's batch methods take a List, so the elements are copied into one.
        List<Object> resultList = new ArrayList<>(results);
        List<Field> fields = EasyJoinMetaData.get(next.getClass()).getFields();
        for (Field field : fields) {
            if (AnnotationUtil.hasAnnotation(field, EasyJoins.class) || AnnotationUtil.hasAnnotation(field, EasyJoin.class)) {
                Class<?> type = field.getType();
                if (ClassUtil.isAssignable(Collection.class, type)) {
                    // Each element's nested collection is joined.
                    for (Object each : results) {
                        // Each element's nested collection is joined as its own batch, so this
                        // costs one query per element and field.
                        batchAutoJoinAfter((Collection<?>) InvokeUtil.invokeGetter(each, field), mode);
                    }
                    continue;
                }
                if (BaseTypeUtil.isBaseDataType(type)) {
                    EasyJoins easyJoins = AnnotationUtil.getAnnotation(field, EasyJoins.class);
                    EasyJoin[] annotations = easyJoins != null ? easyJoins.value() : new EasyJoin[]{AnnotationUtil.getAnnotation(field, EasyJoin.class)};
                    EasyJoin annotation = null;
                    for (EasyJoin easyJoin : annotations) {
                        if (easyJoin.mode() == mode) {
                            annotation = easyJoin;
                            break;
                        }
                    }
                    if (annotation == null) {
                        annotation = annotations[0];
                    }
                    if (annotation.isList()) {
                        // One query per key field covers every element of the list.
                        joinOperator.batchJoinList(JoinParam.easyJoin2JoinParam(annotation, field.getName()), resultList);
                    } else {
                        joinOperator.batchJoinOne(JoinParam.easyJoin2JoinParam(annotation, field.getName()), resultList);
                    }
                    continue;
                }
                if (ClassUtil.isAssignable(Object.class, type)) {
                    // Nested object fields are walked element by element on the single-object
                    // path.
                    for (Object each : results) {
                        autoJoinAfter(InvokeUtil.invokeGetter(each, field), mode);
                    }
                }
            }
        }

        return results;
    }


}
