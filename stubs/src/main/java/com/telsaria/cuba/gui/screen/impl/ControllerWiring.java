/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen.impl;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ActionsHolder;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.Facet;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.DataLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.Install;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenData;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiControllerUtils;
import com.telsaria.cuba.security.global.UserSession;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Wires a controller to its components, data and beans: fields marked {@code @Inject} or {@code @Named} get
 * the component of the field's name (or the action "component.action" of {@code @Named}), the data container
 * or loader of that id, the data context, the session, a logger, or else the Spring bean of the field's type
 * (of the name of {@code @Named}; see AppBeans for a type of several beans); {@code @Subscribe} methods become listeners and {@code @Install} methods
 * handlers. A listener method of a component's event {@code XxxEvent} is added with the target's
 * {@code addXxxListener}.
 */
@org.springframework.stereotype.Component(ControllerWiring.NAME)
public class ControllerWiring {
    public static final String NAME = "cuba_ControllerWiring";

    @Inject
    private ApplicationContext applicationContext;
    @Inject
    private UserSessionSource userSessionSource;

    /** Fills the controller's injected fields, those of its superclasses too. */
    public void inject(FrameOwner controller, Frame frame, ScreenData data) {
        for (Class<?> type : hierarchy(controller.getClass())) {
            for (Field field : type.getDeclaredFields()) {
                Named named = field.getAnnotation(Named.class);
                // This stub fills only fields marked @Inject or @Named, while the platform's
                // controller injector also fills fields marked @Autowired or @Resource.
                if (Modifier.isStatic(field.getModifiers()) || (field.getAnnotation(Inject.class) == null && named == null)) {
                    continue;
                }
                String name = named != null ? named.value() : field.getName();
                Object value = resolve(controller, frame, data, field.getType(), name, named != null);
                try {
                    field.setAccessible(true);
                    field.set(controller, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private Object resolve(FrameOwner controller, Frame frame, ScreenData data, Class<?> type, String name, boolean named) {
        Object value;
        if (Component.class.isAssignableFrom(type) || Action.class.isAssignableFrom(type) || Facet.class.isAssignableFrom(type)) {
            value = findInFrame(frame, name);
        } else if (InstanceContainer.class.isAssignableFrom(type)) {
            value = data.findContainer(name);
        } else if (DataLoader.class.isAssignableFrom(type)) {
            value = data.findLoader(name);
        } else if (DataContext.class.isAssignableFrom(type)) {
            value = data.getDataContext();
        } else if (Logger.class.equals(type)) {
            value = LoggerFactory.getLogger(controller.getClass());
        } else if (UserSession.class.equals(type)) {
            value = userSessionSource.getUserSession();
        } else if (named && applicationContext.containsBean(name)) {
            value = applicationContext.getBean(name);
        } else {
            value = AppBeans.get(type);
        }
        if (value == null || !type.isInstance(value)) {
            throw new IllegalStateException("No " + type.getSimpleName() + " named " + name + " for "
                    + controller.getClass().getName() + (value == null ? "" : ": found " + value.getClass().getName()));
        }
        return value;
    }

    /** The component of this id, the action "component.action", a window action or a facet; null when none. */
    static Object findInFrame(Frame frame, String path) {
        Component component = frame.getComponent(path);
        if (component != null) {
            return component;
        }
        Action action = frame.getAction(path);
        if (action != null) {
            return action;
        }
        int dot = path.lastIndexOf('.');
        if (dot > 0) {
            Component holder = frame.getComponent(path.substring(0, dot));
            if (holder instanceof ActionsHolder) {
                return ((ActionsHolder) holder).getAction(path.substring(dot + 1));
            }
        }
        return frame.getFacet(path);
    }

    /** Makes the controller's {@code @Subscribe} methods listeners and its {@code @Install} methods handlers. */
    public void subscribe(FrameOwner controller, Frame frame, ScreenData data) {
        List<Class<?>> classes = hierarchy(controller.getClass());
        for (int i = 0; i < classes.size(); i++) {
            for (Method method : classes.get(i).getDeclaredMethods()) {
                if (isOverridden(method, classes.subList(i + 1, classes.size()))) {
                    continue;
                }
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null) {
                    subscribe(controller, frame, data, method, subscribe);
                }
                Install install = method.getAnnotation(Install.class);
                if (install != null) {
                    install(controller, frame, data, method, install);
                }
            }
        }
    }

    /** A method a subclass declares again is called through that declaration only. */
    private static boolean isOverridden(Method method, List<Class<?>> subclasses) {
        if (Modifier.isPrivate(method.getModifiers())) {
            return false;
        }
        for (Class<?> subclass : subclasses) {
            try {
                subclass.getDeclaredMethod(method.getName(), method.getParameterTypes());
                return true;
            } catch (NoSuchMethodException e) {
                // not declared again there
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(FrameOwner controller, Frame frame, ScreenData data, Method method, Subscribe subscribe) {
        if (method.getParameterCount() != 1) {
            throw new IllegalStateException("A @Subscribe method takes one event: " + method);
        }
        method.setAccessible(true);
        Class eventType = method.getParameterTypes()[0];
        Consumer<Object> listener = event -> call(controller, method, event);
        String id = !subscribe.value().isEmpty() ? subscribe.value() : subscribe.id();
        if (id.isEmpty()) {
            switch (subscribe.target()) {
                case PARENT_CONTROLLER:
                    UiControllerUtils.addListener(((ScreenFragment) controller).getHostController(), eventType, listener);
                    break;
                case FRAME:
                    addListener(frame, eventType, listener, method);
                    break;
                case DATA_CONTEXT:
                    addListener(data.getDataContext(), eventType, listener, method);
                    break;
                default:
                    UiControllerUtils.addListener(controller, eventType, listener);
                    break;
            }
        } else {
            addListener(target(controller, frame, data, id, subscribe.target(), method), eventType, listener, method);
        }
    }

    private Object target(FrameOwner controller, Frame frame, ScreenData data, String id, Target target, Method method) {
        Object result;
        switch (target) {
            case DATA_CONTAINER:
                result = data.findContainer(id);
                break;
            case DATA_LOADER:
                result = data.findLoader(id);
                break;
            default:
                result = findInFrame(frame, id);
                break;
        }
        if (result == null) {
            throw new IllegalStateException("No " + id + " in " + controller.getClass().getName() + " for " + method.getName());
        }
        return result;
    }

    /** Adds the listener by the target's add{EventName without "Event"}Listener method. */
    private static void addListener(Object target, Class<?> eventType, Consumer<Object> listener, Method handler) {
        String name = eventType.getSimpleName();
        String methodName = "add" + (name.endsWith("Event") ? name.substring(0, name.length() - "Event".length()) : name) + "Listener";
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 1) {
                Class<?> parameterType = method.getParameterTypes()[0];
                Object argument = parameterType.isAssignableFrom(Consumer.class) ? listener : delegate(parameterType, listener);
                try {
                    method.setAccessible(true);
                    method.invoke(target, argument);
                    return;
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Cannot subscribe " + handler, e);
                }
            }
        }
        throw new IllegalStateException(target.getClass().getSimpleName() + " has no " + methodName + " for " + handler);
    }

    private void install(FrameOwner controller, Frame frame, ScreenData data, Method method, Install install) {
        method.setAccessible(true);
        Object target = install.to().isEmpty() ? controller : target(controller, frame, data, install.to(), install.target(), method);
        String subject = install.subject().isEmpty() ? method.getName() : install.subject();
        String setter = subject.startsWith("set") ? subject : "set" + Character.toUpperCase(subject.charAt(0)) + subject.substring(1);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(setter) && candidate.getParameterCount() == 1 && candidate.getParameterTypes()[0].isInterface()) {
                Class<?> handlerType = candidate.getParameterTypes()[0];
                Object handler = Proxy.newProxyInstance(handlerType.getClassLoader(), new Class<?>[]{handlerType},
                        (proxy, called, args) -> {
                            if (called.getDeclaringClass().equals(Object.class)) {
                                return objectMethod(proxy, called, args);
                            }
                            if (called.isDefault()) {
                                return java.lang.reflect.InvocationHandler.invokeDefault(proxy, called, args);
                            }
                            return call(controller, method, args == null ? new Object[0] : args);
                        });
                try {
                    candidate.setAccessible(true);
                    candidate.invoke(target, handler);
                    return;
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Cannot install " + method, e);
                }
            }
        }
        throw new IllegalStateException(target.getClass().getSimpleName() + " has no " + setter + " for " + method);
    }

    /** A listener of the functional interface that hands the event to the consumer. */
    private static Object delegate(Class<?> listenerType, Consumer<Object> listener) {
        return Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, (proxy, called, args) -> {
            if (called.getDeclaringClass().equals(Object.class)) {
                return objectMethod(proxy, called, args);
            }
            listener.accept(args[0]);
            return null;
        });
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    private static Object call(FrameOwner controller, Method method, Object... args) {
        try {
            return method.invoke(controller, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** The controller's classes, the topmost (below Screen or ScreenFragment) first. */
    private static List<Class<?>> hierarchy(Class<?> type) {
        List<Class<?>> result = new ArrayList<>();
        for (Class<?> current = type; current != null && current != Screen.class && current != ScreenFragment.class
                && current != Object.class; current = current.getSuperclass()) {
            result.add(0, current);
        }
        return result;
    }
}
