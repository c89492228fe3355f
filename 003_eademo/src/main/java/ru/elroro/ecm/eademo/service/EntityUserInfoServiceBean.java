/*
 * Service entry point for per-user entity info. It passes each call unchanged to the injected
 * EntityUserInfoWorker, which does the transactional work.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.entity.StandardEntity;

import java.util.UUID;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.EntityUserInfo;

@Service("eademo_EntityUserInfoService")
public class EntityUserInfoServiceBean implements EntityUserInfoService {
    /**
     * Filled by dependency injection with the bean that implements the worker contract; this class
     * adds no logic of its own.
     */
    @Inject
    private EntityUserInfoWorker entityUserInfoWorker;


    @Override
    public EntityUserInfo retrieveUserInfoForEntity(StandardEntity entity) {
        return entityUserInfoWorker.retrieveUserInfoForEntity(entity);
    }

    @Override
    public void setImportant(boolean important, UUID entityId) {
        entityUserInfoWorker.setImportant(important, entityId);
    }


}
