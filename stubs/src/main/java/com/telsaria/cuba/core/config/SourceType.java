/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.config;

/** Where a setting's value is read from. */
public enum SourceType {
    SYSTEM, APP, DATABASE
}
