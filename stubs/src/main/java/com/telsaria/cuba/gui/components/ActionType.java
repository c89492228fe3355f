/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the type of an action class, so that {@code Actions.create(type, id)} can make it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionType {
    String value();
}
