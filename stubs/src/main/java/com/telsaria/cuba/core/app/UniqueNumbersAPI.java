/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

/** Numbers that grow by one per domain and never repeat. */
public interface UniqueNumbersAPI {
    /** The next number of the domain, starting at 1. */
    long getNextNumber(String domain);
}
