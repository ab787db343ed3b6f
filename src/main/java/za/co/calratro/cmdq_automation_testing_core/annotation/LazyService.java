/*
 * Class stereotype that registers the class as a lazily initialised Spring service, created on
 * first request instead of at startup, with the annotation kept at runtime for reflective lookup.
 */
package za.co.calratro.cmdq_automation_testing_core.annotation;

import io.swagger.annotations.Scope;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Scope(name = "prototype", description = "Prototype Scope")
public @interface LazyService {
}
