/*
 * Configures one join on the field that holds the key: where to query, what to select, and how to
 * store or copy the rows it finds. The annotation is repeatable, so one field can carry several of
 * them, told apart by mode, which the join calls pass in. UserVo and the test's Dept show the
 * defaults and the mode split in use.
 */
package site.sorghum.plugin.join.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

/**
 * 关联查询注解, 标注在保存关联键的字段上; 多个注解以mode区分
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(EasyJoins.class)
public @interface EasyJoin {

    //结果在joinResMap中的key, 为空时取targetClass的类名
    String sourceName() default "";

    //关联表名, 为空时取targetClass的类名
    String tableName() default "";

    //关联表的唯一键, 为空时为id
    String uniqueKey() default "";

    //查询的字段, 为空时查询全部
    String[] field() default {};

    //额外where
    String extraWhere() default "";

    //自定义SQL, 以#{uniqueKey}表示关联键的值
    String sql() default "";

    //查询结果的类型
    Class targetClass() default Map.class;

    //是否将结果扁平化到joinResMap
    boolean flat() default false;

    //将查询结果的值写回原对象的字段
    RpData[] rpData() default {};

    //是否对查询结果继续关联查询
    boolean continueJoin() default false;

    //继续关联查询的mode
    int continueJoinMode() default 0;

    //是否查询多条
    boolean isList() default false;

    //多条逻辑匹配的第n条
    int mode() default 0;

    /**
     * 查询结果中dataKey的值写入原对象的fieldName字段
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface RpData {
        /**
         * Column of the joined row whose value is copied, e.g. leader in UserVo's mode-1 join.
         */
        String dataKey();

        String fieldName();
    }
}
