/*
 * Marker adding a bean name to the entity user info contract.
 */
package ru.elroro.ecm.eademo.service;

public interface EntityUserInfoWorker extends EntityUserInfoService {
    String NAME = "eademo_EntityUserInfoWorker";
}
