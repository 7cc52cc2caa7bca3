/*
 * Resolves beans for the library under either container. When Spring creates this component, it
 * hands over its context through setApplicationContext, and getBean then asks that context; until
 * then getBean asks Solon.
 */
package site.sorghum.plugin.join.util;

import org.noear.solon.Solon;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 从容器中获取Bean: Spring启动时使用其ApplicationContext, 否则使用Solon的容器
 */
@Component
public class BeanUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * Returns null when the container has no bean of that type.
     */
    public static <T> T getBean(Class<T> clazz) {
        if (applicationContext != null) {
            // getIfAvailable yields null instead of throwing when no bean of the type exists.
            return applicationContext.getBeanProvider(clazz).getIfAvailable();
        }
        return Solon.context().getBean(clazz);
    }
}
