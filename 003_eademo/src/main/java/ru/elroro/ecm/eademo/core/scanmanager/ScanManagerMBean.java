/*
 * JMX interface of the scan manager; only execute is exported as a managed operation, which runs
 * asynchronously with a 30000 ms timeout.
 */
package ru.elroro.ecm.eademo.core.scanmanager;

import com.telsaria.cuba.core.sys.jmx.JmxBean;
import com.telsaria.cuba.core.sys.jmx.JmxRunAsync;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

import ru.elroro.ecm.eademo.entity.DocPackageModel;

@JmxBean(
        module = "eademo",
        alias = "ScanManagerMBean"
)
@ManagedResource
public interface ScanManagerMBean {
    @ManagedOperation
    @JmxRunAsync(
            timeout = 30000L
    )
    void execute();

    /**
     * Checks barcode as being valid.
     */
    boolean checkBarcode(String barcode);

    /**
     * Carries no management annotation and is used as a plain bean method.
     */
    void scanFromPackage(DocPackageModel docPackageModel);
}
