/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.chile.core.model.Instance;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.impl.MetaClassImpl;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.MetadataTools;
import com.telsaria.cuba.core.global.ViewRepository;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;

/**
 * Entity metadata from the entity classes themselves: the classes annotated as JPA entities or meta classes
 * in the application's and the platform's packages are found on the class path once, by name.
 */
@Component(Metadata.NAME)
public class MetadataImpl implements Metadata {
    private static final Logger log = LoggerFactory.getLogger(MetadataImpl.class);
    /**
     * Entity names are found only by scanning these two packages for classes annotated as entities
     * or meta classes, whereas the platform builds its metadata from the persistence and metadata
     * configuration the application names.
     */
    private static final String[] PACKAGES = {"ru.elroro.ecm.eademo", "com.telsaria"};

    private final MetadataTools tools = new MetadataTools();
    private final ViewRepository viewRepository = new ViewRepository();
    private volatile Map<String, Class<?>> classesByName;

    @Override
    public Session getSession() {
        return this::getClass;
    }

    /**
     * The given class is always the one instantiated; the platform instead creates the entity
     * class registered to extend and replace it, when there is one.
     */
    @Override
    public <T> T create(Class<T> entityClass) {
        try {
            Constructor<T> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T instance = constructor.newInstance();
            runPostConstruct(instance);
            return instance;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an instance of " + entityClass.getName(), e);
        }
    }

    @Override
    public <T> T create(String entityName) {
        return (T) create(getClassNN(entityName).getJavaClass());
    }

    @Override
    public MetaClass getClass(Class<?> javaClass) {
        if (javaClass == null) {
            return null;
        }
        boolean known = Instance.class.isAssignableFrom(javaClass) || javaClass.isAnnotationPresent(Entity.class)
                || javaClass.isAnnotationPresent(com.telsaria.chile.core.annotations.MetaClass.class)
                || javaClass.isAnnotationPresent(Embeddable.class) || javaClass.isAnnotationPresent(MappedSuperclass.class);
        return known ? MetaClassImpl.of(javaClass) : null;
    }

    @Override
    public MetaClass getClass(String entityName) {
        Class<?> javaClass = classesByName().get(entityName);
        return javaClass == null ? null : MetaClassImpl.of(javaClass);
    }

    @Override
    public MetaClass getClassNN(Class<?> javaClass) {
        MetaClass metaClass = getClass(javaClass);
        if (metaClass == null) {
            throw new IllegalArgumentException("Not an entity class: " + javaClass);
        }
        return metaClass;
    }

    @Override
    public MetaClass getClassNN(String entityName) {
        MetaClass metaClass = getClass(entityName);
        if (metaClass == null) {
            throw new IllegalArgumentException("No entity named " + entityName);
        }
        return metaClass;
    }

    @Override
    public MetadataTools getTools() {
        return tools;
    }

    @Override
    public ViewRepository getViewRepository() {
        return viewRepository;
    }

    private Map<String, Class<?>> classesByName() {
        Map<String, Class<?>> result = classesByName;
        if (result == null) {
            synchronized (this) {
                if (classesByName == null) {
                    classesByName = scan();
                }
                result = classesByName;
            }
        }
        return result;
    }

    private static Map<String, Class<?>> scan() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class, false));
        scanner.addIncludeFilter(new AnnotationTypeFilter(com.telsaria.chile.core.annotations.MetaClass.class, false));
        ClassLoader classLoader = MetadataImpl.class.getClassLoader();
        Map<String, Class<?>> result = new HashMap<>();
        for (String basePackage : PACKAGES) {
            for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
                try {
                    Class<?> javaClass = Class.forName(candidate.getBeanClassName(), false, classLoader);
                    Class<?> previous = result.putIfAbsent(MetaClassImpl.nameOf(javaClass), javaClass);
                    if (previous != null && previous != javaClass) {
                        log.warn("Entity name {} is used by {} and {}; the first is kept", MetaClassImpl.nameOf(javaClass),
                                previous.getName(), javaClass.getName());
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    log.warn("Cannot load entity class {}: {}", candidate.getBeanClassName(), e.toString());
                }
            }
        }
        return result;
    }

    /** Runs the @PostConstruct methods of the instance, those of the superclasses first. */
    private static void runPostConstruct(Object instance) throws ReflectiveOperationException {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (int i = 0; i < hierarchy.size(); i++) {
            for (Method method : hierarchy.get(i).getDeclaredMethods()) {
                if (method.isAnnotationPresent(PostConstruct.class) && method.getParameterCount() == 0
                        && !Modifier.isStatic(method.getModifiers())
                        && !overriddenBelow(method, hierarchy.subList(i + 1, hierarchy.size()))) {
                    method.setAccessible(true);
                    method.invoke(instance);
                }
            }
        }
    }

    /** Whether a subclass declares the method again as @PostConstruct, so that it runs once, in the subclass's turn. */
    private static boolean overriddenBelow(Method method, List<Class<?>> subclasses) {
        if (Modifier.isPrivate(method.getModifiers())) {
            return false;
        }
        for (Class<?> c : subclasses) {
            try {
                if (c.getDeclaredMethod(method.getName()).isAnnotationPresent(PostConstruct.class)) {
                    return true;
                }
            } catch (NoSuchMethodException e) {
                // not declared there
            }
        }
        return false;
    }
}
