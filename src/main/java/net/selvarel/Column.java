/*
 * Retained at runtime so Database.columnName can read it reflectively; the empty default makes the
 * column use the field's name.
 */
package net.selvarel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** ORM: column name of a field (default: the field name). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";
}
