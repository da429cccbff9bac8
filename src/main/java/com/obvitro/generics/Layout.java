/*
 * Runtime annotation naming the layout resource AnnotationResolver inflates as a holder's item
 * view.
 */
package com.obvitro.generics;

import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Layout {

    @LayoutRes
    int value();
}
