package site.sorghum.plugin.join.strategy.impl;

import cn.hutool.core.text.escape.Html4Escape;
import cn.hutool.core.util.StrUtil;

import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.strategy.BaseStrategy;

/**
 * Registered for both Spring and Solon so either container can inject it.
 */
@Component
@org.noear.solon.annotation.Component
public class HtmlEscapeStrategy<T> implements BaseStrategy<T> {
    Html4Escape escape = new Html4Escape();
    @Override
    public Object trans(T tObj, String[] param, Class<?>[] classes)
    {
        // A null input stays null, as a blank one comes back as it was.
        String originContent = simple2Str(tObj);
        if (StrUtil.isBlank(originContent)) {
            return originContent;
        }
        return escape.replace(originContent).toString();
    }
}
