// Stand-in for ActiveAndroid's @Column (no registry serves ActiveAndroid): the column a Model field
// is stored in, optionally UNIQUE with an SQLite conflict clause.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    /** SQLite's conflict clauses; ABORT is SQLite's own default. */
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }
}
