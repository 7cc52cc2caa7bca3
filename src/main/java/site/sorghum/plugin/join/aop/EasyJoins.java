/*
 * Holder that Java's repeatable-annotation rule needs so that one field can carry several EasyJoin
 * annotations.
 */
package site.sorghum.plugin.join.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 同一字段上的多个EasyJoin
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EasyJoins {
    EasyJoin[] value();
}
