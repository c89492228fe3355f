/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core;

/** A database transaction; ending it without a commit rolls it back. */
public interface Transaction extends AutoCloseable {
    void commit();

    void commitRetaining();

    void end();

    @Override
    void close();
}
