/*
 * Holds the rules that EntityCast.transfer reads: field renames, target fields to clear, target
 * fields filled from the whole source, and conversions applied to values already on the target.
 * Rules are built fluently; each method records into one of the maps or sets and returns this so
 * calls chain. Field names come as strings or as method references, which Hutool's LambdaUtil
 * turns into field names. Renames take two calls, from then to, with the source name held as
 * pending state between them.
 */
package site.sorghum.plugin.vodo.util;

import cn.hutool.core.lang.func.Func1;
import cn.hutool.core.lang.func.LambdaUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import lombok.Data;

import site.sorghum.plugin.exception.CommonPluginException;
import site.sorghum.plugin.util.AssertUtil;

@Data
public class TransferRule<S, T> {

    /**
     * Source field name to target field name; sources absent here keep their own name, as
     * getDestField shows.
     */
    private Map<String, String> ruleMap = new HashMap<>();

    /**
     * Target field name to a function applied to that field's value after copying and forcing; the
     * raw Function type means its input type is not checked against the field.
     */
    private Map<String, Function> transMap = new HashMap<>();

    /**
     * Target fields set to null as the final step of a transfer.
     */
    private Set<String> ignoreFields = new HashSet<>();

    /**
     * Target field name to a function of the whole source object whose result is written into that
     * field.
     */
    private Map<String, Function<S, ?>> forceSetMap = new HashMap<>();

    /**
     * Pending halves of a from/to pair: from fills tempSourceField, and to moves the pair into
     * ruleMap and then clears both.
     */
    private String tempSourceField;
    private String tempTargetField;

    /**
     * One shared instance, returned by every call to empty(), so anything added to it applies to
     * all rule-less casts.
     */
    private static final TransferRule<?, ?> DEFAULT = new TransferRule<>();

    /**
     * The class arguments are not read; they only fix S and T for inference, so later
     * method-reference calls type-check against the right classes.
     */
    public static <S, T> TransferRule<S, T> of(Class<S> sourceClass, Class<T> targetClass) {
        return new TransferRule<>();
    }

    public static TransferRule<?, ?> empty() {
        return DEFAULT;
    }

    private TransferRule<S, T> ignoreField(String sourceField) {
        AssertUtil.isNull(sourceField, new CommonPluginException("要忽略的源字段不能为空"));
        this.ignoreFields.add(sourceField);
        return this;
    }

    @SuppressWarnings("all")
    private <R> TransferRule<S, T> ignoreField(Func1<T, R> sourceField) {
        return ignoreField(LambdaUtil.getFieldName(sourceField));
    }

    private TransferRule<S, T> sourceField(String sourceField) {
        AssertUtil.notNull(this.tempSourceField, new CommonPluginException("已经设置了源字段"));
        AssertUtil.isNull(sourceField, new CommonPluginException("要设置的源字段不能为空"));
        this.tempSourceField = sourceField;
        return this;
    }

    @SuppressWarnings("all")
    private <R> TransferRule<S, T> sourceField(Func1<S, R> sourceField) {
        return sourceField(LambdaUtil.getFieldName(sourceField));
    }

    private TransferRule<S, T> targetField(String targetField) {
        AssertUtil.isNull(targetField, new CommonPluginException("要设置的目标字段不能为空"));
        this.tempTargetField = targetField;
        // The target name is stored before the pending source is checked; both temps are then
        // cleared so the next from starts a fresh pair.
        AssertUtil.isNull(this.tempSourceField, new CommonPluginException("请先设置源字段"));
        ruleMap.put(this.tempSourceField, this.tempTargetField);
        this.tempSourceField = null;
        this.tempTargetField = null;
        return this;
    }

    @SuppressWarnings("all")
    private <R> TransferRule<S, T> targetField(Func1<T, R> targetField) {
        String fieldName = LambdaUtil.getFieldName(targetField);
        return targetField(fieldName);
    }

    /**
     * The method-reference form ties the supplier's result type NR to the target field's type.
     */
    public final <NR> TransferRule<S, T> forceSet(Func1<T, NR> targetField, Function<S, NR> valueSupplier) {
        return forceSet(LambdaUtil.getFieldName(targetField), valueSupplier);
    }

    /**
     * Registering the same target again replaces the earlier supplier, as a later put does in each
     * map here.
     */
    public final <R> TransferRule<S, T> forceSet(String targetField, Function<S, R> valueSupplier) {
        AssertUtil.isNull(targetField, new CommonPluginException("要设置的目标字段不能为空"));
        AssertUtil.isNull(valueSupplier, new CommonPluginException("要设置的值不能为空"));
        forceSetMap.put(targetField, valueSupplier);
        return this;
    }

    public final <NT, R> TransferRule<S, T> transfer(String targetField, Function<NT, R> transfer) {
        AssertUtil.isNull(transfer, new CommonPluginException("转换函数不能为空"));
        AssertUtil.isNull(targetField, new CommonPluginException("要转换的源字段不能为空"));
        transMap.put(targetField, transfer);
        return this;
    }


    @SuppressWarnings("all")
    public final <R, NR> TransferRule<S, T> transfer(Func1<T, R> targetField, Function<R, NR> transfer) {
        return transfer(LambdaUtil.getFieldName(targetField), transfer);
    }
    

    public final TransferRule<S, T> drop(String targetField) {
        return ignoreField(targetField);
    }

    public final <R> TransferRule<S, T> drop(Func1<T, R> targetField) {
        return ignoreField(targetField);
    }

    /**
     * Each name goes through ignoreField, so its argument check applies to every entry.
     */
    public final TransferRule<S, T> drops(String... targetFields) {
        for (String targetField : targetFields) {
            ignoreField(targetField);
        }
        return this;
    }

    @SafeVarargs
    public final <R> TransferRule<S, T> drops(Func1<T, R>... targetFields) {
        for (Func1<T, R> targetField : targetFields) {
            ignoreField(targetField);
        }
        return this;
    }


    public final TransferRule<S, T> from(String sourceField) {
        return sourceField(sourceField);
    }

    @SuppressWarnings("all")
    public final <R> TransferRule<S, T> from(Func1<S, R> sourceField) {
        return sourceField(sourceField);
    }


    public final TransferRule<S, T> to(String targetField) {
        return targetField(targetField);
    }

    @SuppressWarnings("all")
    public final <R> TransferRule<S, T> to(Func1<T, R> targetField) {
        return targetField(targetField);
    }

    /**
     * Records one rename in a single call, the same as from(sourceField).to(targetField).
     */
    public final TransferRule<S, T> fromTo(String sourceField, String targetField) {
        sourceField(sourceField);
        targetField(targetField);
        return this;
    }


    @SuppressWarnings("all")
    public final <R> TransferRule<S, T> fromTo(Func1<S, R> sourceField, Func1<T, R> targetField) {
        sourceField(sourceField);
        targetField(targetField);
        return this;
    }

    public final boolean isIgnoreField(String field) {
        return ignoreFields.contains(field);
    }

    public final Set<String> getIgnoreFields() {
        return this.ignoreFields;
    }

    /**
     * For example, after fromTo("userName", "name"), getDestField("userName") returns "name" while
     * getDestField("age") returns "age".
     */
    public final String getDestField(String field) {
        return this.ruleMap.getOrDefault(field, field);
    }


    /**
     * Returns the same map as Lombok's getTransMap; EntityCast reads it under this name.
     */
    public Map<String, Function> getTransferMap() {
        return this.transMap;
    }


    public Map<String, Function<S, ?>> getForceSetMap() {
        return this.forceSetMap;
    }


    /**
     * The containers are copied, so the new rule can be extended on its own, but the functions are
     * shared and pending from/to state is not carried over.
     */
    public TransferRule<S, T> copy() {
        TransferRule<S, T> transferRule = new TransferRule<>();
        transferRule.getRuleMap().putAll(this.ruleMap);
        transferRule.getIgnoreFields().addAll(this.ignoreFields);
        transferRule.getTransMap().putAll(this.transMap);
        transferRule.getForceSetMap().putAll(this.forceSetMap);
        return transferRule;
    }
}
