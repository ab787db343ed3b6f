package za.co.calratro.cmdq_automation_testing_core.annotation.browser;

import io.swagger.annotations.Scope;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Bean;

/**
 * Acts as Bean on configuration-class methods; the returned object becomes a bean, named after the
 * method by default.
 */
@Bean
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Scope(name = "firefox_browser_scope", description = "firefox_browser_scope")
public @interface FirefoxWebdriverTestScopeBean {
}
