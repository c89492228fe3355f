/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;

import java.util.EventObject;
import java.util.function.Consumer;

/**
 * A field the user types into. Its raw value is the text as typed; text change listeners are told each text
 * the user enters, before it becomes the value.
 */
public interface TextInputField<V> extends Field<V>, Component.Focusable {
    String getRawValue();

    Subscription addTextChangeListener(Consumer<TextChangeEvent> listener);

    void setTextChangeEventMode(TextChangeEventMode mode);

    TextChangeEventMode getTextChangeEventMode();

    void setTextChangeTimeout(int timeout);

    int getTextChangeTimeout();

    /** Drops the text typed since the value was last set, showing the value again. */
    void discard();

    /**
     * Types the text as the user would: the text change listeners are told it, then the value becomes the text
     * converted to the field's value type (the bound property's type, else a string).
     */
    void enterText(String text);

    /** When text changes are told: at each key, after a pause, after a pause in typing, or on leaving. */
    enum TextChangeEventMode {
        EAGER,
        TIMEOUT,
        LAZY,
        BLUR
    }

    /** A text the user has typed. */
    class TextChangeEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        private final String text;
        private final int cursorPosition;

        public TextChangeEvent(TextInputField<?> source, String text, int cursorPosition) {
            super(source);
            this.text = text;
            this.cursorPosition = cursorPosition;
        }

        @Override
        public TextInputField<?> getSource() {
            return (TextInputField<?>) super.getSource();
        }

        public String getText() {
            return text;
        }

        public int getCursorPosition() {
            return cursorPosition;
        }
    }
}
