/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.cuba.core.global.TimeSource;

import java.time.ZonedDateTime;
import java.util.Date;

import org.springframework.stereotype.Component;

/** The current time from the system clock. */
@Component(TimeSource.NAME)
public class TimeSourceImpl implements TimeSource {
    @Override
    public Date currentTimestamp() {
        return new Date();
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public ZonedDateTime now() {
        return ZonedDateTime.now();
    }
}
