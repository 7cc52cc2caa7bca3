/*
 * Reflection helpers for the join and transition logic. They pick annotated fields out of field
 * lists and find the result-map field of a class. They also read that map from an instance, or
 * create and inject one, and resolve field names through the per-class EasyJoinMetaData.
 */
package site.sorghum.plugin.join.util;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import site.sorghum.plugin.join.aop.DeepEasyJoin;
import site.sorghum.plugin.join.aop.DeepTransition;
import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.EasyJoins;
import site.sorghum.plugin.join.aop.JoinResMap;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.aop.TransitionMap;
import site.sorghum.plugin.join.common.EasyJoinMetaData;
import site.sorghum.plugin.join.exception.JoinAnnoException;

/**
 * 一些工具类, 专门用来服务Aop方法
 *
 */
public class Utils {
    /**
     * 寻找DeepTransition需要转换的map
     */
    public static Field queryTransResMapField(Class<?> clazz) {
        // A field qualifies if it carries either JoinResMap or TransitionMap. When several
        // qualify, the first one Hutool returns wins.
        Field[] fields = ReflectUtil.getFields(clazz, field -> AnnotationUtil.hasAnnotation(field, JoinResMap.class) ||
                AnnotationUtil.hasAnnotation(field, TransitionMap.class));
        if (fields.length == 0) {
            throw new JoinAnnoException("Transition target's transMap is not exist, please add @TransitionMap annotation");
        }
        return fields[0];
    }

    /**
     * 将一个字段列表, 筛选出带有DeepTransition或DeepEasyJoin注解的字段
     */
    public static List<Field> queryDeepFields(List<Field> fieldList) {
        // Field order is kept, and an empty input list gives an empty result.
        return fieldList.stream().filter(field -> AnnotationUtil.hasAnnotation(field, DeepTransition.class) ||
                AnnotationUtil.hasAnnotation(field, DeepEasyJoin.class)).collect(Collectors.toList());
    }


    /**
     * A field passes if it has EasyJoin, EasyJoins or both, so it is never counted twice.
     */
    public static List<Field> queryEasyJoinFields(List<Field> fieldList) {
        return fieldList.stream().filter(field -> AnnotationUtil.hasAnnotation(field, EasyJoins.class) ||
                AnnotationUtil.hasAnnotation(field, EasyJoin.class)).collect(Collectors.toList());
    }


    public static List<Field> queryTransitionFields(List<Field> fieldList) {
        return fieldList.stream().filter(field -> AnnotationUtil.hasAnnotation(field, Transition.class)).collect(Collectors.toList());
    }

    /**
     * 获取到joinResMap对象, 如果不存在则会进行new对象
     */
    public static Map<Object, Object> getJoinResMap(Object obj) {
        // obj must not be null.
        Class<?> clazz = obj.getClass();
        boolean inject = false;
        EasyJoinMetaData easyJoinMetaData = EasyJoinMetaData.get(clazz);
        Field joinResMapField = easyJoinMetaData.getTransResMapField();
        joinResMapField.setAccessible(true);
        Object value = InvokeUtil.invokeGetter(obj, joinResMapField);
        if (value == null) {
            try {
                // This holds when the declared type is Map itself or a supertype of it, such as
                // Object, and a HashMap is used then. A declared TreeMap fails this test and is
                // built through its public no-arg constructor.
                if (joinResMapField.getType().isAssignableFrom(Map.class)) {
                    value = new HashMap<>();
                } else {
                    value = joinResMapField.getType().getConstructor().newInstance();
                }
                // Only a newly made instance is written back. A map that already exists keeps its
                // identity, and the setter is not called for it.
                inject = true;
            } catch (Exception ex) {
                throw new JoinAnnoException("EasyJoin target's joinResMap's type can not find a instance").withCause(ex);
            }
        }

        if (inject) {
            InvokeUtil.invokeSetter(obj, joinResMapField, value);
        }

        // A created or existing value of a type that is not a Map, such as a plain class with a
        // no-arg constructor, ends in the exception below.
        if (value instanceof Map) {
            return (Map<Object, Object>) value;
        }
        throw new JoinAnnoException("EasyJoin target's joinResMap is not a Map, please check @TransitionMap annotation");
    }


    /**
     * 试图根据字段名来获取对应的field对象, obj可以是实例也可以是class
     */
    public static Field objFieldName2Field(Object obj, String fieldName) {
        Class<?> clazz;
        // A Class argument is used as the class itself. Any other object is resolved through its
        // runtime class.
        if (obj instanceof Class) {
            clazz = (Class<?>) obj;
        } else {
            clazz = obj.getClass();
        }
        return EasyJoinMetaData.get(clazz).getField(fieldName);
    }
}
