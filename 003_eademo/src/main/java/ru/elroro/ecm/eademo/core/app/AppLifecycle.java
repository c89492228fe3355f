/*
 * Once the application context is initialized, registers the listener named
 * eademo_UserEntityListener for the User entity with the entity listener manager, so that its code
 * runs on User entity events.
 */
package ru.elroro.ecm.eademo.core.app;

import com.telsaria.cuba.core.sys.events.AppContextInitializedEvent;
import com.telsaria.cuba.core.sys.listener.EntityListenerManager;
import com.telsaria.cuba.security.entity.User;

import javax.inject.Inject;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component(AppLifecycle.NAME)
public class AppLifecycle {
    public static final String NAME = "eademo_AppLifecycle";

    @Inject
    private EntityListenerManager entityListenerManager;

    /**
     * Order value 1100 sets where this handler runs relative to other handlers of the same event.
     */
    @EventListener(AppContextInitializedEvent.class)
    @Order(1100)
    public void initEntityListeners() {
        entityListenerManager.addListener(User.class, "eademo_UserEntityListener");
    }

}
