/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.chile.core.model.utils.InstanceUtils;

import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;

import static net.bytebuddy.matcher.ElementMatchers.*;

/**
 * The platform's enhancement of entity classes, done when the program starts: the setters of the entity
 * classes that carry no enhancement code of their own (those not marked {@link CubaEnhanced}) tell the
 * instance's change listeners of a changed value, as the setters of the enhanced classes do.
 */
public final class EntityEnhancer {
    private static final Object UNREADABLE = new Object();
    private static boolean installed;

    private EntityEnhancer() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        new AgentBuilder.Default()
                .disableClassFormatChanges()
                .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                .ignore(nameStartsWith("net.bytebuddy.").or(isSynthetic()))
                .type(isSubTypeOf(AbstractInstance.class).and(not(isSubTypeOf(CubaEnhanced.class)))
                        .and(isAnnotatedWith(Entity.class).or(isAnnotatedWith(MappedSuperclass.class))))
                .transform((builder, type, classLoader, module, domain) -> builder.visit(Advice.to(SetterAdvice.class)
                        .on(isPublic().and(isSetter()).and(returns(void.class)).and(not(isStatic())))))
                .installOn(ByteBuddyAgent.install());
    }

    /** The value the setter's attribute holds, or UNREADABLE. */
    public static Object read(Object instance, String setter) {
        try {
            return InstanceUtils.readProperty(instance, attribute(setter));
        } catch (RuntimeException e) {
            return UNREADABLE;
        }
    }

    /** Tells the listeners when the setter has changed its attribute. */
    public static void changed(Object instance, String setter, Object prev) {
        Object value = read(instance, setter);
        if (prev != UNREADABLE && value != UNREADABLE && !InstanceUtils.propertyValueEquals(prev, value)) {
            ((AbstractInstance) instance).propertyChanged(attribute(setter), prev, value);
        }
    }

    private static String attribute(String setter) {
        return Character.toLowerCase(setter.charAt(3)) + setter.substring(4);
    }

    static class SetterAdvice {
        @Advice.OnMethodEnter
        static Object enter(@Advice.This Object instance, @Advice.Origin("#m") String setter) {
            return read(instance, setter);
        }

        @Advice.OnMethodExit
        static void exit(@Advice.This Object instance, @Advice.Origin("#m") String setter, @Advice.Enter Object prev) {
            changed(instance, setter, prev);
        }
    }
}
