/*
 * Field annotation combining Autowired and Lazy, so Spring injects a proxy that looks up the real
 * bean on first use rather than at injection time.
 */
package za.co.calratro.cmdq_automation_testing_core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

@Lazy
@Autowired
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LazyAutowired {
}
