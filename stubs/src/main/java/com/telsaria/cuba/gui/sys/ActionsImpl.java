/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.sys;

import com.telsaria.cuba.gui.Actions;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ActionType;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Finds the action classes by their {@code @ActionType} in the platform's action packages and the
 * application's package, once, and makes actions of them with an id; the new action's injected fields are
 * filled from the container.
 */
@Component(Actions.NAME)
public class ActionsImpl implements Actions {
    private static final Logger log = LoggerFactory.getLogger(ActionsImpl.class);

    /**
     * The packages to scan are fixed here, unlike the platform, which takes its action packages
     * from configuration.
     */
    private static final String[] PACKAGES = {
            "com.telsaria.cuba.gui.actions", "com.telsaria.reports.gui.actions", "ru.elroro.ecm.eademo"};

    @Inject
    private ApplicationContext applicationContext;

    private Map<String, Class<? extends Action>> types;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Action> T create(String actionTypeId, String id) {
        Class<? extends Action> actionClass = getTypes().get(actionTypeId);
        if (actionClass == null) {
            throw new IllegalArgumentException("Unknown action type: " + actionTypeId);
        }
        return (T) create(actionClass, id);
    }

    @Override
    public <T extends Action> T create(Class<T> actionClass, String id) {
        T action;
        try {
            action = actionClass.getConstructor(String.class).newInstance(id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unable to make the action " + actionClass.getName(), e);
        }
        applicationContext.getAutowireCapableBeanFactory().autowireBean(action);
        return action;
    }

    private synchronized Map<String, Class<? extends Action>> getTypes() {
        if (types == null) {
            Map<String, Class<? extends Action>> found = new HashMap<>();
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(ActionType.class));
            for (String basePackage : PACKAGES) {
                for (BeanDefinition definition : scanner.findCandidateComponents(basePackage)) {
                    Class<?> type = ClassUtils.resolveClassName(definition.getBeanClassName(), getClass().getClassLoader());
                    if (Action.class.isAssignableFrom(type)) {
                        found.put(type.getAnnotation(ActionType.class).value(), type.asSubclass(Action.class));
                    }
                }
            }
            log.debug("Action types: {}", found.keySet());
            types = found;
        }
        return types;
    }
}
