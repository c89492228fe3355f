/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import groovy.lang.Binding;

/** Runs Groovy scripts. */
public interface Scripting {
    String NAME = "cuba_Scripting";

    /** The value of the script's last statement, its variables taken from the binding. */
    <T> T evaluateGroovy(String text, Binding binding);
}
