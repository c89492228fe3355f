/*
 * Serializable bean holding a named attribute's display and editing flags. Its identity rests on
 * the name alone: equals and hashCode both read only getName(), so the two stay consistent in
 * hash-based collections.
 */
package ru.elroro.ecm.eademo.entity.beans;

import java.io.Serializable;
import java.util.Objects;

public class AttributeOption implements Serializable {

    /**
     * This is the only key for equals and hashCode, so changing it while the object sits in a
     * HashSet or is a HashMap key strands the object in the wrong bucket.
     */
    private String name;
    private boolean visible;
    private boolean required;
    private boolean plural;
    private boolean enabled;
    private boolean copied;
    private boolean isTable;
    private boolean isButton;

    public AttributeOption() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means a subclass instance is never equal
        // to a plain AttributeOption, even when the names match.
        if (o == null || getClass() != o.getClass()) return false;
        AttributeOption option = (AttributeOption) o;
        // The flags are ignored here, so two options with the same name but different visible or
        // required values compare equal, and two null names also compare equal.
        return Objects.equals(getName(), option.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }

    public boolean isCopied() {
        return copied;
    }

    public void setCopied(boolean copied) {
        this.copied = copied;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isPlural() {
        return plural;
    }

    public void setPlural(boolean plural) {
        this.plural = plural;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTable() {
        return isTable;
    }

    public void setTable(boolean table) {
        isTable = table;
    }

    public boolean isButton() {
        return isButton;
    }

    public void setButton(boolean button) {
        isButton = button;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
