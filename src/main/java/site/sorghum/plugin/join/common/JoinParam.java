/*
 * Holds the settings for one join: which source value to match, which table and key to look up,
 * which columns to fetch, and optional extra filtering or custom SQL. Values are set through
 * chained setters that return this, and the lambda overloads turn getter references into names.
 * targetClass fills in table, source name and key only where they are still blank, so values set
 * before it take precedence; easyJoin2JoinParam relies on this order when copying an annotation.
 */
package site.sorghum.plugin.join.common;

import cn.hutool.core.lang.func.Func1;
import cn.hutool.core.lang.func.LambdaUtil;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.Field;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import site.sorghum.plugin.join.aop.EasyJoin;
import site.sorghum.plugin.util.AssertUtil;
import site.sorghum.plugin.join.util.Utils;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class JoinParam<S, R> {

    String sourceName, valueKey, tableName, uniqueKey;

    String[] field;

    /**
     * 额外where
     */
    String extraWhere;

    /**
     * 使用自定义SQL查询对应数据
     */
    String sql;

    Class<R> targetClass;

    Boolean flat = false;

    /**
     * Starts as an empty array rather than null.
     */
    EasyJoin.RpData[] rpData = {};

    Boolean continueJoin = false;

    Integer continueJoinMode = 0;

    /**
     * Keeps the plain source field name, for example getDeptId gives deptId, without the
     * underscore conversion used for uniqueKey and field.
     */
    public JoinParam<S, R> valueKey(Func1<S, ?> valueKey) {
        this.valueKey = LambdaUtil.getFieldName(valueKey);
        return this;
    }

    public JoinParam<S, R> valueKey(String valueKey) {
        this.valueKey = valueKey;
        return this;
    }

    public JoinParam<S, R> tableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public JoinParam<S, R> sourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    /**
     * Derives the table name from the class's simple name in underscore case, for example UserInfo
     * gives user_info.
     */
    public JoinParam<S, R> tableName(Class<?> tableName) {
        this.tableName = StrUtil.toUnderlineCase(tableName.getSimpleName());
        return this;
    }

    /**
     * Converts the getter reference to a column name through getSqlFieldName.
     */
    public JoinParam<S, R> uniqueKey(Func1<R, ?> uniqueKey) {
        this.uniqueKey = getSqlFieldName(uniqueKey);
        return this;
    }

    public JoinParam<S, R> uniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
        return this;
    }

    public JoinParam<S, R> field(String... field) {
        this.field = field;
        return this;
    }

    /**
     * Each getter reference becomes its underscore column name, kept in the order given.
     */
    @SafeVarargs
    public final JoinParam<S, R> field(Func1<R, ?>... field) {
        String[] tempField = new String[field.length];
        for (int i = 0; i < field.length; i++) {
            tempField[i] = getSqlFieldName(field[i]);
        }
        this.field = tempField;
        return this;
    }

    public JoinParam<S, R> extraWhere(String extraWhere) {
        this.extraWhere = extraWhere;
        return this;
    }

    public JoinParam<S, R> sql(String sql) {
        this.sql = sql;
        return this;
    }

    /**
     * With UserInfo and nothing set earlier, this yields table user_info, source name userInfo and
     * unique key id.
     */
    public JoinParam<S, R> targetClass(Class<R> targetClass) {
        this.targetClass = targetClass;

        if (StrUtil.isBlank(tableName)) {
            tableName(targetClass);
        }

        if (StrUtil.isBlank(sourceName)) {
            sourceName(StrUtil.lowerFirst(targetClass.getSimpleName()));
        }

        if (StrUtil.isBlank(uniqueKey)) {
            uniqueKey("id");
        }

        return this;
    }

    /**
     * Resolves a getter reference to a column: it takes the field name and the lambda's class,
     * then walks up through superclasses until Utils.objFieldName2Field finds a matching field.
     */
    private static String getSqlFieldName(Func1<?, ?> func) {
        // 通过方法名拿到传递过来的字段
        String uniqueFieldName = LambdaUtil.getFieldName(func);
        // 通过方法拿到对应的实体类
        Class<?> realClass = LambdaUtil.getRealClass(func);
        // 字段的反射对象
        Field valueField = null;
        // 到对象中看一下有没有对应的名字
        for (; realClass != null; realClass = realClass.getSuperclass()) {
            // 如果valueField不为空证明找到了字段，跳出循环
            valueField = Utils.objFieldName2Field(realClass, uniqueFieldName);
            if (valueField != null) {
                break;
            }
        }
        AssertUtil.isNull(valueField, "未找到字段" + uniqueFieldName);
        // The SQL name is the field name in underscore case, e.g. deptName gives dept_name.
        return StrUtil.toUnderlineCase(valueField.getName());
    }

    /**
     * This and the following setters return a raw JoinParam, so a chain that continues after them
     * loses the S and R type arguments.
     */
    public JoinParam flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public JoinParam rpData(EasyJoin.RpData[] rpData) {
        this.rpData = rpData;
        return this;
    }

    public JoinParam continueJoin(boolean continueJoin) {
        this.continueJoin = continueJoin;
        return this;
    }

    public JoinParam continueJoinMode(Integer continueJoinMode) {
        this.continueJoinMode = continueJoinMode;
        return this;
    }

    /**
     * Copies every attribute of the annotation; because table, source and key are set before
     * targetClass, blank values among them receive the defaults that targetClass derives.
     */
    public static JoinParam easyJoin2JoinParam(EasyJoin easyJoin, String valueKey) {
        return new JoinParam<>()
                .sourceName(easyJoin.sourceName())
                .valueKey(valueKey)
                .tableName(easyJoin.tableName())
                .uniqueKey(easyJoin.uniqueKey())
                .field(easyJoin.field())
                .extraWhere(easyJoin.extraWhere())
                .sql(easyJoin.sql())
                .targetClass(easyJoin.targetClass())
                .flat(easyJoin.flat())
                .rpData(easyJoin.rpData())
                .continueJoin(easyJoin.continueJoin())
                .continueJoinMode(easyJoin.continueJoinMode())
                ;
    }

}
