/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.listener.BeforeInsertEntityListener;
import com.telsaria.cuba.security.entity.Group;
import com.telsaria.cuba.security.entity.GroupHierarchy;

import org.springframework.stereotype.Component;

/** Records each ancestor of a new group in its hierarchy list. */
@Component("cuba_GroupEntityListener")
public class GroupEntityListener implements BeforeInsertEntityListener<Group> {
    @Override
    public void onBeforeInsert(Group entity, EntityManager entityManager) {
        int level = 0;
        for (Group parent = entity.getParent(); parent != null; parent = parent.getParent()) {
            GroupHierarchy hierarchy = new GroupHierarchy();
            hierarchy.setGroup(entity);
            hierarchy.setParent(parent);
            hierarchy.setLevel(level++);
            entityManager.persist(hierarchy);
        }
    }
}
