/*
 * Class stereotype that registers the class as a Spring component in prototype scope, so each
 * lookup or injection gets a new instance, and Lazy keeps it from being created eagerly.
 */
package za.co.calratro.cmdq_automation_testing_core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Lazy
@Component
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Scope("prototype")
public @interface LazyComponent {
}
