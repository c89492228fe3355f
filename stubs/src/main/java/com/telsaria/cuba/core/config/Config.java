/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.config;

/** Base of the config interfaces, answered by a proxy. */
public interface Config {
}
