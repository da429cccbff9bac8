package com.obvitro.recyclerviewtools.generics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Annotate your GenericHolder.class with @Layout(R.layout.id)
 * This annotation is required for AnnotationResolver.class
 * to infer the right layout while creating a holder
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    /**
     * The layout resource inflated for every holder of the annotated class. registerHolder fails
     * without it.
     */
    int value();
}
