/*
 * Method annotation that declares a Spring bean in the custom scope edge_webdriver_scope, which
 * must be registered with the context before the bean is requested, or creation fails.
 */
package za.co.calratro.cmdq_automation_testing_core.annotation.browser;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

@Bean
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Scope("edge_webdriver_scope")
public @interface EdgeWebdriverTestScopeBean {
}
