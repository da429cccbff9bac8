package com.obvitro.generics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the data class field that gives a holder's item ids; without it the field "id" is used.
 * Kept at runtime because AnnotationResolver reads it by reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

    String value();
}
