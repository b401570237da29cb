// Stand-in for ActiveAndroid's com.activeandroid.annotation.Column (ActiveAndroid ORM is served by no
// registry here). Marks a Model field as a table column; unique/onUniqueConflict become the
// column's "UNIQUE ON CONFLICT <action>" clause.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** SQLite's conflict resolution algorithm, used as written in the ON CONFLICT clause. */
    enum ConflictAction {
        FAIL
    }

    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
