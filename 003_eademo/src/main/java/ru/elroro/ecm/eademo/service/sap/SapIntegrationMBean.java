/*
 * Declares the JMX operations SapIntegration implements: reading result files, writing documents
 * out to a file and clearing the processed folder, each annotated with JmxRunAsync.
 */
package ru.elroro.ecm.eademo.service.sap;

import com.telsaria.cuba.core.sys.jmx.JmxBean;
import com.telsaria.cuba.core.sys.jmx.JmxRunAsync;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@JmxBean(module = "eademo", alias = "SapIntegrationMBean")
@ManagedResource
public interface SapIntegrationMBean {
    @ManagedOperation
    @JmxRunAsync
    void executeSapDocUpload();
    @ManagedOperation
    @JmxRunAsync
    void executeSapDocUnload();
    @ManagedOperation
    @JmxRunAsync
    void cleanProcessedFolder();
}
