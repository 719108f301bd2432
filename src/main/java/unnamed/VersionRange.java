/*
 * Runtime-visible annotation for fields and types carrying a long from and to bound. The defaults
 * of 0 and Long.MAX_VALUE span every non-negative long, so an annotation with no arguments sets no
 * limit beyond non-negativity.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface VersionRange {
    long from() default 0L;

    // Long.MAX_VALUE is the upper default, so omitting to leaves the range open above.
    long to() default Long.MAX_VALUE;
}
