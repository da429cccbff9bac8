package com.obvitro.recyclerviewtools.generics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Annotate your GenericHolder.class with @SubType("subtype")
 * if several holders are registered for the same data class;
 * the value is matched against the key of that class's SubResolver
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SubType {
    /**
     * Appended after "##" to the data class name. It must equal that class's SubResolver key for
     * items to reach this holder.
     */
    String value();
}
