package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.entity.StandardEntity;

import java.util.UUID;

import ru.elroro.ecm.eademo.entity.EntityUserInfo;

public interface EntityUserInfoService {
    /**
     * Bean name under which the service implementation is registered and looked up.
     */
    String NAME = "eademo_EntityUserInfoService";

    /**
     * Возвращает EntityUserInfo для сущности. Если сущность новая, уже созданная не возвращает.
     */
    EntityUserInfo retrieveUserInfoForEntity(StandardEntity entity);

    /**
     * Sets the importance flag on the user info record of the entity with this id.
     */
    void setImportant(boolean important, UUID entityId);
}
