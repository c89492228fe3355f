/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A form: fields one under the other, each with its caption. */
public interface Form extends ComponentContainer, Component.HasCaption, Component.Editable {
    String NAME = "form";
}
