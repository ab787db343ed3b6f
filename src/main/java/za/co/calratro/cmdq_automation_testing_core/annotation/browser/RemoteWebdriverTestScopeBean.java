package za.co.calratro.cmdq_automation_testing_core.annotation.browser;

import io.swagger.annotations.Scope;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Bean;

/**
 * Bean meta-annotation lets this stand in for Bean on a configuration method, registering the
 * returned object as a bean.
 */
@Bean
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Scope(name = "remote_webdriver_scope", description = "remote_webdriver_scope")
public @interface RemoteWebdriverTestScopeBean {
}
