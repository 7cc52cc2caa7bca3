/*
 * Identity strategy: trans returns the input unchanged and ignores the parameters and classes.
 */
package site.sorghum.plugin.join.strategy.impl;

import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.strategy.BaseStrategy;

/**
 * Registered as a bean in both Spring and Solon.
 */
@Component
@org.noear.solon.annotation.Component
public class DefaultStrategy<T> implements BaseStrategy<T> {

    @Override
    public Object trans(T tObj, String[] param, Class<?>[] classes) {
        return tObj;
    }
}
