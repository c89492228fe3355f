/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.GlobalConfig;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.screen.impl.WindowConfig;
import com.telsaria.cuba.web.sys.navigation.UrlIdSerializer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/** The web client's links to screens: {@code <web app url>/#main/0/<route>?id=<entity id>}. */
@Component(UrlRouting.NAME)
public class UrlRouting {
    public static final String NAME = "cuba_UrlRouting";

    @Inject
    private GlobalConfig globalConfig;
    @Inject
    private Metadata metadata;
    @Inject
    private WindowConfig windowConfig;

    public RouteGenerator getRouteGenerator() {
        return new RouteGenerator();
    }

    /** Makes links. */
    public class RouteGenerator {
        /** The link to the entity's editor (the screen {@code <entity name>.edit} and its {@link Route}). */
        public String getEditorRoute(Entity entity) {
            String screenId = metadata.getClassNN(entity.getClass()).getName() + ".edit";
            return getRoute(screenId) + "?id=" + UrlIdSerializer.serializeId(entity.getId());
        }

        /** The link to the screen, by its {@link Route} (or its id when it has none). */
        public String getRoute(String screenId) {
            Class<?> controllerClass = windowConfig.getWindowInfo(screenId).getControllerClass();
            Route route = controllerClass.getAnnotation(Route.class);
            String path = route == null ? screenId : !route.value().isEmpty() ? route.value() : route.path();
            return globalConfig.getWebAppUrl() + "/#main/0/" + path;
        }
    }
}
