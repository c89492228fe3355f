/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;

import java.util.EventObject;
import java.util.function.Consumer;

/**
 * A timer of a window: while it runs, each tick (after the delay, repeated when repeating) tells its action
 * listeners. The headless stand-in keeps no clock: a tick happens when {@link #tick()} is called.
 */
public interface Timer extends Component, Facet {
    String NAME = "timer";

    int getDelay();

    /** The delay in milliseconds. */
    void setDelay(int delay);

    boolean isRepeating();

    void setRepeating(boolean repeating);

    boolean isRunning();

    void start();

    void stop();

    /** One tick of a running timer: tells the action listeners; a timer that does not repeat stops. */
    void tick();

    Subscription addTimerActionListener(Consumer<TimerActionEvent> listener);

    /** A tick of a timer. */
    class TimerActionEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        public TimerActionEvent(Timer source) {
            super(source);
        }

        @Override
        public Timer getSource() {
            return (Timer) super.getSource();
        }
    }
}
