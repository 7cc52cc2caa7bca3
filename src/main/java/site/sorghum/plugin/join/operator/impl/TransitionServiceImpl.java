/*
 * Applies, across an object graph, the joins and value conversions declared on fields. Collections
 * are walked element by element; for each object, EasyJoinMetaData supplies the fields to join or
 * convert and the fields to descend into. On each such field, processEasyJoin runs first and fills
 * the join result map through JoinOperator. processTransition then passes the field value to the
 * BaseStrategy bean that @Transition names, and writes the converted value to the field, to the
 * join result map, or to both. The mode argument selects which annotation applies when a field
 * carries several.
 */
package site.sorghum.plugin.join.operator.impl;

import cn.hutool.core.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.common.EasyJoinMetaData;
import site.sorghum.plugin.join.common.JoinParam;
import site.sorghum.plugin.join.exception.JoinAnnoException;
import site.sorghum.plugin.join.operator.JoinOperator;
import site.sorghum.plugin.join.operator.TransitionService;
import site.sorghum.plugin.join.strategy.BaseStrategy;
import site.sorghum.plugin.join.util.BaseTypeUtil;
import site.sorghum.plugin.join.util.BeanUtil;
import site.sorghum.plugin.join.util.InvokeUtil;
import site.sorghum.plugin.join.util.Utils;

@Component
@org.noear.solon.annotation.Component
public class TransitionServiceImpl implements TransitionService {
    private static final Logger log = LoggerFactory.getLogger(TransitionServiceImpl.class);


    @Override
    public <T> T transition(Object result) {
        // Mode 0 is the default.
        return transition(result, 0);
    }

    @Override
    public <T> T transition(Object result, int mode) {
        if (result == null) {
            return null;
        }
        // The generic return is an unchecked cast of the same object that was passed in.
        return (T) deepTransition(result, mode);
    }

    /**
     * Recurses through collections and nested fields. Every join-or-transition field is joined,
     * then transformed, then the nested fields are walked.
     */
    private Object deepTransition(Object result, int mode) {
        if (result == null) {
            return null;
        }
        if (result instanceof Collection) {
            Collection list = (Collection<?>) result;
            // Each element is processed separately, so collection elements get one query per
            // element rather than a batch query.
            for (Object o : list) {
                deepTransition(o, mode);
            }
            return result;
        }

        EasyJoinMetaData metaData = EasyJoinMetaData.get(result.getClass());

        // On every listed field, the join runs before the conversion.
        metaData.getJoinAndTransFields().forEach(field -> {
            processEasyJoin(result, field, mode);
            processTransition(result, field, mode);
        });

        // Nested fields are read through their getters and walked with the same mode; null values
        // stop at the null check.
        metaData.getDeepFields()
            .stream()
            .map(field -> InvokeUtil.invokeGetter(result, field))
            .forEach(o -> deepTransition(o, mode));

        return result;
    }
    private void processEasyJoin(Object result, Field field, int mode) {
        Class<?> type = field.getType();
        EasyJoinMetaData metaData = EasyJoinMetaData.get(result.getClass());
        // The field list also contains conversion-only fields, so fields without a join are
        // skipped here.
        if (!metaData.isEasyJoinField(field)) {
            return;
        }

        Object fieldValue = InvokeUtil.invokeGetter(result, field);

        if (ClassUtil.isAssignable(Collection.class, type)) {
            Collection<?> list = (Collection<?>) fieldValue;

            // A collection field is walked element by element instead of being joined as a whole.
            deepTransition(list, mode);

            return;
        }

        if (BaseTypeUtil.isBaseDataType(type)) {
            // The metadata picks this field's annotation for the given mode. The operator bean is
            // looked up through BeanUtil on each call.
            EasyJoin annotation = metaData.getEasyJoin(field, mode);
            if (annotation.isList()) {
                BeanUtil.getBean(JoinOperator.class).joinList(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
            } else {
                BeanUtil.getBean(JoinOperator.class).joinOne(JoinParam.easyJoin2JoinParam(annotation, field.getName()), result);
            }
        }
    }

    private void processTransition(Object result, Field field, int mode) {
        EasyJoinMetaData metaData = EasyJoinMetaData.get(result.getClass());
        // Fields with no @Transition are left unchanged.
        if (!metaData.isTransitionField(field)) {
            return;
        }

        Transition transition = metaData.getTransition(field, mode);
        Object fieldValue = InvokeUtil.invokeGetter(result, field);

        // The strategy is the bean registered for the annotation's strategy class; without one,
        // the conversion fails with JoinAnnoException.
        final BaseStrategy<Object> strategy = (BaseStrategy) BeanUtil.getBean(transition.strategy());
        if (strategy == null) {
            throw new JoinAnnoException("Transition strategy can not find a instance");
        }

        Object transValue = strategy.trans(fieldValue, transition.extraParam(), transition.extraClass());

        // The field is cleared first and then optionally overwritten, so when both originSetNull
        // and originSetValue are set, the field ends up holding transValue.
        if (transition.originSetNull()) {
            InvokeUtil.invokeSetter(result, field, null);
        }
        if (transition.originSetValue()) {
            InvokeUtil.invokeSetter(result, field, transValue);
        }
        if (transition.mapSetValue()) {
            // The converted value is also stored in the join result map under the field's own
            // name.
            Map<Object, Object> transMap = Utils.getJoinResMap(result);
            transMap.put(field.getName(), transValue);
        }
    }
}
