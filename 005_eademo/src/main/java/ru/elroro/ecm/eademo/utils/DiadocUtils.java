package ru.elroro.ecm.eademo.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class DiadocUtils {
    public static final long TICKS_PER_MILLISECOND = 10000;
    /**
     * Tick count at 1970-01-01T00:00Z; subtracting it turns ticks into Unix epoch time.
     */
    public static final long TICKS_AT_EPOCH = 621355968000000000L;

    // Converts .NET-style ticks (100 ns units since 0001-01-01) to a date-time in the system zone
    public static ZonedDateTime ticksToDateTime(long ticks) {
        // Integer division drops sub-millisecond ticks, e.g. TICKS_AT_EPOCH + 15000 gives 1 ms.
        return Instant.ofEpochMilli((ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND).atZone(ZoneOffset.systemDefault());
    }

    public static LocalDate ticksToLocalDate(long ticks) {
        // The date depends on the system default zone, so the same ticks can give different dates
        // on different hosts.
        return ticksToDateTime(ticks).toLocalDate();
    }
}
