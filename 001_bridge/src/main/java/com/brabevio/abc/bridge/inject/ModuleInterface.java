/*
 * Type-level annotation carrying one required string; CLASS retention keeps it in compiled class
 * files but out of runtime reflection.
 */
package com.brabevio.abc.bridge.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ModuleInterface {
    /**
     * Module interface path
     */
    String value();
}
