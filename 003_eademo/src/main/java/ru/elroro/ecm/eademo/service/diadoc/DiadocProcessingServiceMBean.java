/*
 * JMX contract for running the Diadoc processing steps by hand, as a full run or as separate load,
 * status update, content load and message processing steps. It also covers reloading one message
 * by box id and entity id. Each managed operation returns a String.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import com.telsaria.cuba.core.sys.jmx.JmxBean;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;

@ManagedResource(description = "JMX bean for create packages from diadoc documents")
@JmxBean(module = "eademo", alias = "DiadocProcessingServiceMBean")
public interface DiadocProcessingServiceMBean {
    @ManagedOperation(description = "Full upload and processing of Diadoc")
    @ManagedOperationParameters()
    String execute();

    @ManagedOperation(description = "Load messages ")
    @ManagedOperationParameters()
    String executeLoadMessages();

    @ManagedOperation(description = "Update doc statuses")
    @ManagedOperationParameters()
    String executeUpdateDocStatuses();

    @ManagedOperation(description = "Load content")
    @ManagedOperationParameters()
    String executeLoadContent();

    @ManagedOperation(description = "Processing of uploaded messages didoc")
    @ManagedOperationParameters()
    String processMessages();

    @ManagedOperation(description = "Reload/upload diadoc message (boxId and entityId)")
    @ManagedOperationParameters()
    String reloadDiadocMessage(String bodxId, String entityId);

    DiadocPackageAutoCreationResult autoCreationPackages(DiadocMessage message);
}
