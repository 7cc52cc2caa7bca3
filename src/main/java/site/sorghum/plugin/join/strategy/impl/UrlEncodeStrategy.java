/*
 * URL-encodes the string form of a value with the Hutool encoder, and ignores the param and
 * classes arguments.
 */
package site.sorghum.plugin.join.strategy.impl;

import cn.hutool.core.net.URLEncodeUtil;
import cn.hutool.core.util.StrUtil;

import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.strategy.BaseStrategy;

@Component
@org.noear.solon.annotation.Component
public class UrlEncodeStrategy<T> implements BaseStrategy<T> {
    @Override
    public Object trans(T tObj, String[] param, Class<?>[] classes)
    {
        // A null input stays null.
        String originContent = simple2Str(tObj);
        // Blank text, such as spaces, is returned as it is rather than encoded.
        if (StrUtil.isBlank(originContent)) {
            return originContent;
        }
        return URLEncodeUtil.encode(originContent);
    }
}
