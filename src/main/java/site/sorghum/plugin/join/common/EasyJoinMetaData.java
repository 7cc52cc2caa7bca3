/*
 * Scans a class by reflection and caches which of its fields carry EasyJoin, EasyJoins or
 * Transition annotations, grouped by mode. get triggers _init, which collects all fields, a name
 * lookup, the result-map field and the deep fields through Utils, then registers join fields
 * before transition fields. Later queries read only the cached maps and pick an annotation by
 * field and mode, with a fallback when the mode is absent.
 */
package site.sorghum.plugin.join.common;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.join.aop.EasyJoins;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.util.Utils;

/**
 * DTO字段注解元数据
 */
@Data
public class EasyJoinMetaData {

    /**
     * Keyed by the inspected class and filled lazily through get.
     */
    public static final Map<Class<?>, EasyJoinMetaData> CACHE = new ConcurrentHashMap<>();

    Class<?> clazz;

    List<Field> fields;

    /**
     * For each join field, maps a mode number to the annotation declared for that mode.
     */
    Map<Field, Map<Integer, EasyJoin>> easyJoinFields = new HashMap<>();

    /**
     * Transition annotations are stored under mode 0 only, one per field.
     */
    Map<Field, Map<Integer, Transition>> transitionFields = new HashMap<>();

    /**
     * Lists each annotated field once: join fields first, then the transition fields not already
     * present.
     */
    List<Field> joinAndTransFields = new ArrayList<>();

    Map<String, Field> fieldMap = new HashMap<>();

    Field transResMapField;

    List<Field> deepFields;

    /**
     * Builds the entry on the first request for a class, then reads it from the cache.
     */
    public static EasyJoinMetaData get(Class<?> clazz) {
        _init(clazz);
        return CACHE.get(clazz);
    }

    /**
     * A class already cached is left untouched; otherwise the entry is built completely before the
     * single put, so readers of the cache get a filled entry.
     */
    private static void _init(Class<?> clazz) {
        if (CACHE.containsKey(clazz)) {
            return;
        }
        EasyJoinMetaData metaData = new EasyJoinMetaData();
        metaData.setClazz(clazz);
        metaData.setFields(Arrays.asList(ReflectUtil.getFields(clazz)));
        metaData.setTransResMapField(Utils.queryTransResMapField(clazz));
        metaData.getFields().forEach(field -> {
            metaData.fieldMap.put(field.getName(), field);
        });
        metaData.setDeepFields(Utils.queryDeepFields(metaData.getFields()));

        List<Field> _easyJoinFields = Utils.queryEasyJoinFields(metaData.getFields());
        for (Field queryEasyJoinField : _easyJoinFields) {
            EasyJoins easyJoins = AnnotationUtil.getAnnotation(queryEasyJoinField, EasyJoins.class);
            EasyJoin[] annotations;
            // When an EasyJoins container is present its entries are used; otherwise the single
            // EasyJoin is wrapped in a one-element array.
            if (easyJoins != null) {
                annotations = easyJoins.value();
            } else {
                annotations = new EasyJoin[]{AnnotationUtil.getAnnotation(queryEasyJoinField, EasyJoin.class)};
            }

            HashMap<Integer, EasyJoin> _modeMap = new HashMap<>();
            metaData.easyJoinFields.put(queryEasyJoinField, _modeMap);

            for (EasyJoin easyJoin : annotations) {
                // Two annotations with the same mode collide, and the later one in the array wins.
                _modeMap.put(easyJoin.mode(), easyJoin);
            }
            metaData.joinAndTransFields.add(queryEasyJoinField);
        }

        List<Field> _transitionFields = Utils.queryTransitionFields(metaData.getFields());
        for (Field queryTransitionField : _transitionFields) {
            Transition[] annotations = {AnnotationUtil.getAnnotation(queryTransitionField, Transition.class)};
            HashMap<Integer, Transition> _modeMap = new HashMap<>();
            metaData.transitionFields.put(queryTransitionField, _modeMap);

            for (Transition transition : annotations) {
                _modeMap.put(0, transition);
            }

            // A field with both annotations is already listed from the join pass, so it is not
            // added a second time.
            boolean contains = metaData.joinAndTransFields.contains(queryTransitionField);
            if (!contains) {
                metaData.joinAndTransFields.add(queryTransitionField);
            }
        }

        CACHE.put(clazz, metaData);
    }

    public Field getField(String fieldName) {
        return fieldMap.get(fieldName);
    }

    public boolean isEasyJoinField(Field field) {
        return easyJoinFields.containsKey(field);
    }

    public boolean isTransitionField(Field field) {
        return transitionFields.containsKey(field);
    }

    public EasyJoin getEasyJoin(Field field, int mode) {
        // Returns the annotation for the requested mode, or else the first one in the map's
        // iteration order; the field must be a join field, because an unknown field has no map and
        // the lookup throws.
        return easyJoinFields.get(field).getOrDefault(mode, easyJoinFields.get(field).values().iterator().next());
    }

    public Transition getTransition(Field field, int mode) {
        // Transitions exist only under mode 0, so any other mode falls back to that same
        // annotation.
        return transitionFields.get(field).getOrDefault(mode, transitionFields.get(field).values().iterator().next());
    }

}
