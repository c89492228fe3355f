/*
 * JMX interface whose two operations run asynchronously and return a status text.
 */
package ru.elroro.ecm.eademo.service.sap;

import com.telsaria.cuba.core.sys.jmx.JmxBean;
import com.telsaria.cuba.core.sys.jmx.JmxRunAsync;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource
@JmxBean(module = "eademo", alias = "SapPaymentsMBean")
public interface SapPaymentsMBean {

    @ManagedOperation
    @JmxRunAsync
    String uploadPayments();

    @ManagedOperation
    @JmxRunAsync
    String updatePackages();
}
