/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Installs the method as a handler of the component (or action, container, loader) with id {@code to}: the
 * component's one-argument setter named by {@code subject} ("styleProvider" means setStyleProvider) gets a
 * delegate of its parameter type that calls the method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface Install {
    String to() default "";

    String subject() default "";

    Class<?> type() default Object.class;

    Target target() default Target.COMPONENT;
}
