/*
 * Runtime annotation naming a ViewGroup layout that wraps the holder's item view; zero skips
 * wrapping.
 */
package com.obvitro.generics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutWrapper {

    int value();
}
