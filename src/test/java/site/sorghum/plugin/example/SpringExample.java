package site.sorghum.plugin.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the library in Spring Boot over in-memory H2 and prints the users an @AutoJoin method
 * returns.
 */
@SpringBootApplication(scanBasePackages = "site.sorghum.plugin")
public class SpringExample {

    public static void main(String[] args) {
        // Closing the context after printing lets the example exit once the users are shown.
        try (ConfigurableApplicationContext context = SpringApplication.run(SpringExample.class, args)) {
            // The bean comes from the context rather than being constructed, so @AutoJoin can act
            // on the result.
            context.getBean(UserService.class).listUsers().forEach(System.out::println);
        }
    }
}
