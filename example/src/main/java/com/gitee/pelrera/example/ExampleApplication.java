/*
 * Spring Boot entry point; scanning both the example and platform packages picks up platform beans
 * such as RedisTemplateConfig alongside this module's own controllers.
 */
package com.gitee.pelrera.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = {"com.gitee.pelrera.example", "com.gitee.pelrera.platform"})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
