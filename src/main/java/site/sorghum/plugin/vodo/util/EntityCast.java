/*
 * Builds or fills a target object by copying field values out of a source object through
 * reflection, steered by a TransferRule. Each public cast overload works out the source and target
 * classes and hands off to transfer. transfer copies matching non-static fields under their
 * possibly renamed target names, then writes forced values, then runs per-field conversions, and
 * last clears dropped fields.
 */
package site.sorghum.plugin.vodo.util;

import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ModifierUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import site.sorghum.plugin.util.AssertUtil;

public class EntityCast {

    private static final Logger log = LoggerFactory.getLogger(EntityCast.class);

    /**
     * The rule-less overloads pass the shared empty rule, so fields are copied under their own
     * names with no forcing, conversion or dropping.
     */
    public static <S, T> T cast(S source, Class<T> targetClass) {
        return cast(source, targetClass, (TransferRule<S, T>) TransferRule.empty());
    }


    public static <S, T> T cast(S source, T targetObject) {
        return cast(source, targetObject, (TransferRule<S, T>) TransferRule.empty());
    }

    public static <S, T> T cast(S source, Class<T> targetClass, TransferRule<S, T> transferRule) {
        AssertUtil.isNull(source, "要转换的元数据不能为空");
        AssertUtil.isNull(targetClass, "要转换的目标类不能为空");
        AssertUtil.isNull(transferRule, "转换规则不能为空");

        Class<S> sourceClass = (Class<S>) source.getClass();
        // The target is created reflectively, so its class needs a constructor Hutool can call;
        // the object overload below fills and returns the caller's own instance instead.
        T target = ReflectUtil.newInstance(targetClass);

        return transfer(source, targetClass, transferRule, sourceClass, target);
    }


    public static <S, T> T cast(S source, T targetObject, TransferRule<S, T> transferRule) {
        AssertUtil.isNull(source, "要转换的元数据不能为空");
        AssertUtil.isNull(targetObject, "要转换的目标对象不能为空");
        AssertUtil.isNull(transferRule, "转换规则不能为空");

        Class<S> sourceClass = (Class<S>) source.getClass();
        Class<T> tClass = (Class<T>) ClassUtil.getClass(targetObject);

        return transfer(source, tClass, transferRule, sourceClass, targetObject);
    }

    private static <S, T> T transfer(S source, Class<T> targetClass, TransferRule<S, T> transferRule, Class<S> sourceClass, T target) {
        Field[] fields = ReflectUtil.getFields(sourceClass);

        // copy non-null source values into the (possibly renamed) target fields
        for (Field sourceField : fields) {
            String sourceFieldName = sourceField.getName();
            // Names with no rename map to themselves, e.g. after fromTo("userName", "name") the
            // source field userName is written into the target field name, while age stays age.
            String destField = transferRule.getDestField(sourceFieldName);
            // Static fields (such as serialVersionUID) and source fields with no matching target
            // field are skipped without error.
            boolean hasField = !ModifierUtil.isStatic(sourceField) && ReflectUtil.hasField(targetClass, destField);
            if (hasField) {
                ReflectUtil.setAccessible(sourceField);
                Object value = ReflectUtil.getFieldValue(source, sourceFieldName);
                AssertUtil.notNull(value, () -> {
                    ReflectUtil.setFieldValue(target, destField, value);
                });
            }
        }

        // Order matters: forced values overwrite copied ones, conversions then read the target's
        // current value and so also see forced values, and dropped fields are set to null last,
        // overriding every earlier step.
        transferRule.getForceSetMap().forEach((k, v) -> ReflectUtil.setFieldValue(target, k, v.apply(source)));
        transferRule.getTransferMap().forEach((k, v) -> {
            Object value = ReflectUtil.getFieldValue(target, k);
            AssertUtil.notNull(value, () -> {
                ReflectUtil.setFieldValue(target, k, v.apply(value));
            });
        });

        transferRule.getIgnoreFields().forEach(k -> ReflectUtil.setFieldValue(target, k, null));

        return target;
    }

}
