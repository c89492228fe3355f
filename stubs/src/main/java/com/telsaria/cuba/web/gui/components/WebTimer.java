/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.components.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A timer of a window. Each call of {@link #tick()} on a running timer is a tick; the console calls
 * {@link #tickIfDue()} before each command, which ticks when the delay has passed since the start or the last tick.
 */
public class WebTimer extends WebAbstractComponent implements Timer {
    private Frame owner;
    private int delay;
    private boolean repeating;
    private boolean running;
    private long lastTick;
    private final List<Consumer<TimerActionEvent>> actionListeners = new ArrayList<>();

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.CssLayout();
    }

    @Override
    public Frame getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Frame owner) {
        this.owner = owner;
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public boolean isRepeating() {
        return repeating;
    }

    @Override
    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        running = true;
        lastTick = System.currentTimeMillis();
    }

    public void tickIfDue() {
        if (running && System.currentTimeMillis() - lastTick >= delay) {
            lastTick = System.currentTimeMillis();
            tick();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void tick() {
        if (!running) {
            return;
        }
        if (!repeating) {
            running = false;
        }
        TimerActionEvent event = new TimerActionEvent(this);
        for (Consumer<TimerActionEvent> listener : new ArrayList<>(actionListeners)) {
            listener.accept(event);
        }
    }

    @Override
    public Subscription addTimerActionListener(Consumer<TimerActionEvent> listener) {
        actionListeners.add(listener);
        return () -> actionListeners.remove(listener);
    }
}
