/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.util;

/** The outcome of an operation of the UI, such as closing a screen: success or failure. */
public final class OperationResult {
    private static final OperationResult SUCCESS = new OperationResult(Status.SUCCESS);
    private static final OperationResult FAIL = new OperationResult(Status.FAIL);

    private final Status status;

    private OperationResult(Status status) {
        this.status = status;
    }

    public static OperationResult success() {
        return SUCCESS;
    }

    public static OperationResult fail() {
        return FAIL;
    }

    public Status getStatus() {
        return status;
    }

    /** Runs the code when the operation succeeded; hands back this result. */
    public OperationResult then(Runnable runnable) {
        if (status == Status.SUCCESS) {
            runnable.run();
        }
        return this;
    }

    /** Runs the code when the operation failed; hands back this result. */
    public OperationResult otherwise(Runnable runnable) {
        if (status == Status.FAIL) {
            runnable.run();
        }
        return this;
    }

    @Override
    public String toString() {
        return status.name();
    }

    /** The outcomes. */
    public enum Status {
        SUCCESS,
        FAIL
    }
}
