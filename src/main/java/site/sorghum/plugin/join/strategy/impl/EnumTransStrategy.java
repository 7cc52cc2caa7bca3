/*
 * Translates a value through an enum named by the first extra class. The first constant of that
 * enum must implement BaseEasyEnum, and its transByValue does the translation. That constant is
 * kept in a static cache shared by every instance, keyed by enum class. A null input gives null,
 * and in every other failing case the input comes back unchanged.
 */
package site.sorghum.plugin.join.strategy.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.common.BaseEasyEnum;
import site.sorghum.plugin.join.strategy.BaseStrategy;

@Component
@org.noear.solon.annotation.Component
public class EnumTransStrategy<T> implements BaseStrategy<T> {
    private final static Logger log = LoggerFactory.getLogger(EnumTransStrategy.class);

    /**
     * Maps an enum class to its first constant. It is filled lazily from trans, and a
     * ConcurrentHashMap keeps concurrent puts from separate calls consistent.
     */
    public static Map<Class<?>, BaseEasyEnum> CACHE = new ConcurrentHashMap<>();

    @Override
    public Object trans(T tObj, String[] param, Class<?>[] classes) {
        if (tObj == null) {
            return null;
        }
        if (classes.length > 0) {
            Class<?> aClass = classes[0];
            if (CACHE.containsKey(aClass)) {
                return CACHE.get(aClass).transByValue(tObj);
            } else if (aClass.isEnum()) {
                // The first constant stands in for the whole enum. Caching it lets later calls for
                // the same class skip the reflection.
                Object enumConstant = aClass.getEnumConstants()[0];
                if (enumConstant instanceof BaseEasyEnum){
                    CACHE.put(aClass, (BaseEasyEnum) enumConstant);
                    return ((BaseEasyEnum) enumConstant).transByValue(tObj);
                }else {
                    log.warn("EnumTransStrategy的extraClass枚举类必须实现接口BaseEasyEnum.");
                }
            }else {
                log.warn("EnumTransStrategy的extraClass必须是枚举类且实现接口BaseEasyEnum.");
            }
        }
        // Reached when no extra class is given, or when the class is not a BaseEasyEnum enum.
        return tObj;
    }
}
