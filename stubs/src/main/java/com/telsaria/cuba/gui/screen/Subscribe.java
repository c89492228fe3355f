/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Makes the method (one parameter: the event) a listener. Without id: an event of the controller (or, with
 * target PARENT_CONTROLLER, of a fragment's host screen; with FRAME, of the window). With id: an event of the
 * component, the action ("component.action"), the container or the loader of that id.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface Subscribe {
    String value() default "";

    String id() default "";

    Target target() default Target.COMPONENT;
}
