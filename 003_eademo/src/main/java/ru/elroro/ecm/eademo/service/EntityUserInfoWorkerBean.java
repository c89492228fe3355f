/*
 * Keeps one record of extra per-user info for an entity, keyed by the entity id and the current or
 * substituted user. retrieveUserInfoForEntity reads that record and creates and persists it on
 * first access. setImportant changes its important flag but needs the record to exist already, so
 * retrieveUserInfoForEntity must run first for that entity and user. Both methods find the record
 * through loadEntityUserInfo inside their own transaction.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.UserSessionSource;

import java.util.UUID;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.EntityUserInfo;

@Service(EntityUserInfoWorker.NAME)
public class EntityUserInfoWorkerBean implements EntityUserInfoWorker {

    @Inject
    protected Persistence persistence;

    @Inject
    protected UserSessionSource userSessionSource;

    @Inject
    protected Metadata metadata;

    @Override
    public EntityUserInfo retrieveUserInfoForEntity(StandardEntity entity) {

        // Lookup and insert share one transaction, so a record created here is committed together
        // with the read.
        try (Transaction tx = persistence.createTransaction()) {
            EntityUserInfo result = loadEntityUserInfo(entity.getId());
            // Null means no row exists yet for this entity and user.
            if (result == null) {
                result = metadata.create(EntityUserInfo.class);
                result.setEntityId(entity.getId());
                // The meta class name records the entity's type next to its id.
                result.setEntityName(entity.getMetaClass().getName());
                // The record is tied to the user that loadEntityUserInfo filters on; with a
                // different user, later lookups would miss it and create another record.
                result.setUser(userSessionSource.getUserSession().getCurrentOrSubstitutedUser());
                persistence.getEntityManager().persist(result);
            }
            // Without this commit, the record persisted above would be lost when the transaction
            // closes.
            tx.commit();
            return result;
        }
    }


    /**
     * Filters by the session's current or substituted user, so each user has a separate record per
     * entity. getFirstResult yields null when nothing matches.
     */
    private EntityUserInfo loadEntityUserInfo(UUID entityId) {
        return persistence.getEntityManager()
                .createQuery("select i from eademo_EntityUserInfo i where i.entityId=:entityId and i.user.id=:userId", EntityUserInfo.class)
                .setParameter("entityId", entityId)
                .setParameter("userId", userSessionSource.getUserSession().getCurrentOrSubstitutedUser().getId())
                .addViewName("browse")
                .getFirstResult();
    }

    @Override
    public void setImportant(boolean important, UUID entityId) {
        try (Transaction tx = persistence.createTransaction()) {
            EntityUserInfo userInfo = loadEntityUserInfo(entityId);
            if (userInfo == null) {
                // The record is never created here; the transaction closes without commit.
                throw new RuntimeException("No Entity user info for entityId=" + entityId);
            }
            userInfo.setImportant(important);
            persistence.getEntityManager().persist(userInfo);
            tx.commit();
        }
    }
}
