/*
 * Composed annotation for classes that makes the class a Spring configuration class, with its
 * meta-annotations kept at runtime so Spring can find them by reflection.
 */
package za.co.calratro.cmdq_automation_testing_core.annotation;

import io.swagger.annotations.Scope;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;

@Configuration
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Scope(name = "prototype", description = "Prototype Scope")
public @interface ConfigurationTestScope {
}
