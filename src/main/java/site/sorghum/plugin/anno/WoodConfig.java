/*
 * Registers a Wood DbContext bean built on the container's DataSource, so other beans can inject
 * it.
 */
package site.sorghum.plugin.anno;

import javax.sql.DataSource;

import org.noear.wood.DbContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

//作为Bean注入Spring容器
@Configuration
public class WoodConfig {

    //基于数据源创建Wood的DbContext
    @Bean
    DbContext dbContext(DataSource dataSource){
        return new DbContext(dataSource);
    }
}
