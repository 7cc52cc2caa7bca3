package site.sorghum.plugin.join.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import site.sorghum.plugin.join.strategy.BaseStrategy;
import site.sorghum.plugin.join.strategy.impl.DefaultStrategy;

/**
 * Join注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transition {

    //转换策略 分为用户自定义 和已预设策略
    Class<? extends BaseStrategy> strategy() default DefaultStrategy.class;

    //是否将原值置为null
    boolean originSetNull() default false;

    //是否将原值置为转换值
    boolean originSetValue() default false;

    //转换策略是否map集合或对象
    boolean mapSetValue() default true;

    //转换策略所需要的其余参数
    String[] extraParam() default {};

    //需要转换的实体
    Class[] extraClass() default {};
}
