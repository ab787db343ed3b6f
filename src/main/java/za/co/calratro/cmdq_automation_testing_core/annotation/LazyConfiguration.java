/*
 * Marks a class as a Spring configuration class, and Lazy makes its bean definitions lazily
 * initialised, so each is created on first request instead of at context startup.
 */
package za.co.calratro.cmdq_automation_testing_core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Lazy
@Configuration
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LazyConfiguration {
}
