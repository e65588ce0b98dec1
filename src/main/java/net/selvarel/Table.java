/*
 * Retained at runtime so the mapping code can read it by reflection from a record class; only
 * types can carry it.
 */
package net.selvarel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** ORM: the table a record class is stored in (default: the simple class name). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";
}
