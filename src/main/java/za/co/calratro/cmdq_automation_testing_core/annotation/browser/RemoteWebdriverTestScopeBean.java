/*
 * Method annotation that declares a Spring bean in the custom scope named remote_webdriver_scope;
 * the context must have a scope registered under that name or creating the bean fails.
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
@Scope("remote_webdriver_scope")
public @interface RemoteWebdriverTestScopeBean {
}
