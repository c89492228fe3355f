/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** What a delete does to referenced or referencing entities. */
public enum DeletePolicy {
    DENY, CASCADE, UNLINK
}
