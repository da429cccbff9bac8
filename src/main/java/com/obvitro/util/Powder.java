package com.obvitro.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a task field that is kept in the task's job extras, so a task re-created from its tag
 * (com.obvitro.mjolnir.PersistentTaskCreator) gets it back.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Powder {
}
