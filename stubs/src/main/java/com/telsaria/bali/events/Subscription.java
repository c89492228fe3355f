/* Stand-in for the platform: only what the application calls. */
package com.telsaria.bali.events;

/** A listener's registration; removing it stops the listener from being told. */
@FunctionalInterface
public interface Subscription {
    void remove();
}
