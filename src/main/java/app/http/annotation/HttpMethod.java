/*
 * Method annotation retained at runtime, with a required method string, a hasBody flag defaulting
 * to false and a path defaulting to empty.
 */
package app.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpMethod {
    String method();

    /** Whether this method has a request body. */
    boolean hasBody() default false;

    String path() default "";
}
