/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A text field for program text, e.g. JSON or a script. */
public interface SourceCodeEditor extends TextInputField<String> {
    String NAME = "sourceCodeEditor";
}
