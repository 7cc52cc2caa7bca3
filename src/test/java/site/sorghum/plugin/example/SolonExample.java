/*
 * The only bean declared here is the DataSource that the library's queries run against. main
 * fetches TransitionService and JoinService from Solon's context, so Solon.start has to run first.
 */
package site.sorghum.plugin.example;

import java.util.List;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.noear.solon.Solon;
import org.noear.solon.annotation.Bean;
import org.noear.solon.annotation.Configuration;
import org.noear.solon.annotation.Import;
import org.noear.solon.annotation.SolonMain;

import site.sorghum.plugin.join.operator.JoinService;
import site.sorghum.plugin.join.operator.TransitionService;

/**
 * Starts the library in Solon over in-memory H2, joins one user and a list, and prints them.
 */
@SolonMain
@Configuration
@Import(scanPackages = "site.sorghum.plugin")
public class SolonExample {

    @Bean
    public DataSource dataSource() {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections.
        // DATABASE_TO_LOWER makes unquoted names lower case, so rows come back keyed dept_name.
        // INIT loads schema.sql from the classpath.
        dataSource.setURL("jdbc:h2:mem:solon;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        dataSource.setUser("sa");
        return dataSource;
    }

    public static void main(String[] args) {
        Solon.start(SolonExample.class, args);
        UserVo one = Solon.context().getBean(TransitionService.class).transition(new UserVo(2, "<b>Bob</b>", 2));
        List<UserVo> list = Solon.context().getBean(JoinService.class).join(UserService.users(), 1);
        System.out.println(one);
        list.forEach(System.out::println);
        Solon.stopBlock(false, 0);
    }
}
