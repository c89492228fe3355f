/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import java.time.ZonedDateTime;
import java.util.Date;

/** The current time. */
public interface TimeSource {
    String NAME = "cuba_TimeSource";

    Date currentTimestamp();

    long currentTimeMillis();

    /** The current time in the system's time zone. */
    ZonedDateTime now();
}
