/*
 * Holds shared string constants: a default task outcome, a standard process form name, and a
 * service-task stencil identifier.
 */
package com.telsaria.bpm;

/**
 * Class for keeping constants
 *
 */
public   class BpmConstants {

    public static final String DEFAULT_TASK_OUTCOME = "defaultComplete";
    public static final String STANDARD_PROC_FORM = "standardProcForm";

    public static final String CUSTOM_STENCIL_SERVICE_TASK = "serviceTask";
}
