/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

/** An entity with an optimistic-lock version. */
public interface Versioned {
    Integer getVersion();

    void setVersion(Integer version);
}
