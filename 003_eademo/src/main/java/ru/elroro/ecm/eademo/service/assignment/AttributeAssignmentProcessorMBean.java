/*
 * Declares the two JMX operations, process and cleanOldTasks, that AttributeAssignmentProcessor
 * implements; each returns a status string, Success or an Error text, rather than throwing.
 */
package ru.elroro.ecm.eademo.service.assignment;

import com.telsaria.cuba.core.sys.jmx.JmxBean;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource
@JmxBean(module = "eademo", alias = "AttributeAssignmentProcessorMBean")
public interface AttributeAssignmentProcessorMBean {

    @ManagedOperation(description = "Attribute assignment tasks processing")
    @ManagedOperationParameters
    String process();

    @ManagedOperation(description = "Deletes tasks that are more than 30 days old")
    @ManagedOperationParameters
    String cleanOldTasks();

}
