package com.obvitro.generics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Appended as "##value" to the data class name to form the view type key.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SubType {

    /**
     * Splash the stuff you otherwise would push into Hash
     */
    String value();
}
