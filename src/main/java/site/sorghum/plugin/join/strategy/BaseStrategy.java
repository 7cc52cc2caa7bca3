/*
 * Contract for conversion strategies, plus a string helper that keeps null as null.
 */
package site.sorghum.plugin.join.strategy;

/**
 * 自定义策略的模板
 */
public interface BaseStrategy<T> {

    //转换方法
    Object trans(T tObj, String[] param, Class<?>[] classes);

    /**
     * 将对象转换为String，为null时返回null
     */
    default String simple2Str(Object obj) {
        // This returns null rather than the text "null" that String.valueOf would produce.
        if (obj == null) {
            return null;
        }
        return String.valueOf(obj);
    }
}
