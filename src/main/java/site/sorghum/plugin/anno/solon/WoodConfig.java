/*
 * Builds a Wood DbContext bean around the DataSource that the Solon container injects.
 */
package site.sorghum.plugin.anno.solon;

import javax.sql.DataSource;

import org.noear.solon.annotation.Bean;
import org.noear.solon.annotation.Configuration;
import org.noear.solon.annotation.Inject;
import org.noear.wood.DbContext;

/**
 * SQL 数据处理配置
 */
@Configuration
public class WoodConfig {

  @Bean
  DbContext dbContext(@Inject DataSource ds) {
    // The context runs its SQL over connections from the injected DataSource.
    return new DbContext(ds);
  }
}
