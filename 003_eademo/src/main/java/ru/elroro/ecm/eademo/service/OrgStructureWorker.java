package ru.elroro.ecm.eademo.service;

/**
 * work with organizational structure
 */
public interface OrgStructureWorker extends OrgStructureService {
    /**
     * Bean name under which the worker implementation is registered.
     */
    String NAME = "eademo_OrgStructureWorker";
}
