/*
 * Declares the operations ExtDeployer exposes through JMX under the eademo module, each taking no
 * parameters and returning a status string instead of throwing. The operation descriptions shown
 * to JMX clients come from these annotations; updateSapPaymentsConfigFromDefault is the only
 * operation without one.
 */
package ru.elroro.ecm.eademo.core.app;

import com.telsaria.cuba.core.sys.jmx.JmxBean;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

@JmxBean(module = "eademo", alias = "ExtDeployerMBean")
@ManagedResource(description = "For system update")
public interface ExtDeployerMBean {

    /**
     * Runs the full initialization sequence; the returned string is either a success message or a
     * stack trace.
     */
    @ManagedOperation(description = "Init system")
    @ManagedOperationParameters()
    String init();

    @ManagedOperation(description = "Update attribute options in Doc Package types")
    @ManagedOperationParameters()
    String updateAttributeOptions();

    @ManagedOperation(description = "Update mapping config from default")
    @ManagedOperationParameters()
    String updateApplicationMappingConfigFromDefault();

    /**
     * Removes all folders before rebuilding, whereas updateAppFolders keeps stored folders and
     * updates them in place.
     */
    @ManagedOperation(description = "Deletes existing folders and creates new ones based on application configuration.")
    @ManagedOperationParameters()
    String setupDefaultAppFolders();

    @ManagedOperation(description = "Updates existing folders restoring default settings based on application configuration.")
    @ManagedOperationParameters()
    String updateAppFolders();

    @ManagedOperation(description = "Update reports.")
    @ManagedOperationParameters()
    String updateReports();

    @ManagedOperation(description = "Update rules.")
    @ManagedOperationParameters()
    String updateRules();

    @ManagedOperation
    @ManagedOperationParameters()
    String updateSapPaymentsConfigFromDefault();
}
