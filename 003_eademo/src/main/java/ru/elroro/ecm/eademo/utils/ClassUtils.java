/*
 * Utility methods for entity metadata: one resolves a generic interface's type argument by
 * reflection, and the others copy or set entity property values through the Metadata bean from
 * AppBeans. Both copyEntity overloads and setEntityProperties look up each entity's MetaClass and
 * write only properties that class declares, skipping other names without an error. The
 * two-argument copyEntity creates a fresh instance of the source's class and passes it to the
 * three-argument overload.
 */
package ru.elroro.ecm.eademo.utils;

import com.telsaria.bali.util.Preconditions;
import com.telsaria.chile.core.model.Instance;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Metadata;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.reflect.TypeUtils;

public abstract class ClassUtils {

    /**
     * TypeUtils maps each type variable of iface to its argument as bound along cls's hierarchy;
     * the paramOrder-th variable's argument is then cast to Class. For example, if cls implements
     * Foo<String, Integer>, paramOrder 1 gives Integer. An index past the last parameter leaves
     * the stream empty and throws IllegalStateException.
     */
    public static <T> Class<T> getTypeParameter(Class cls, Class iface, int paramOrder) {
        Map<TypeVariable<?>, Type> typeArguments = TypeUtils.getTypeArguments(
                cls, iface
        );
        return Stream.of(iface.getTypeParameters())
                .map(typeArguments::get)
                .skip(paramOrder)
                .findFirst()
                .map(Class.class::cast)
                .orElseThrow(IllegalStateException::new);
    }

    public static <T extends Instance> T copyEntity(T source, Set<String> propertyToCopy) {
        Preconditions.checkNotNullArgument(source, "source is null");
        T dest;
        try {
            // The new instance is built from the runtime class of source, so dest has the same
            // MetaClass; any creation failure becomes a RuntimeException naming that class.
            dest = (T) AppBeans.get(Metadata.class).create(source.getClass());
        } catch (Exception e) {
            throw new RuntimeException(String.format("Unable to create instance class %s", source.getClass()));
        }
        copyEntity(source, dest, propertyToCopy);
        return dest;
    }

    public static void copyEntity(Instance source, Instance dest, Set<String> propertyToCopy) {
        Preconditions.checkNotNullArgument(source, "source is null");
        Preconditions.checkNotNullArgument(dest, "dest is null");
        Metadata metadata = AppBeans.get(Metadata.class);
        MetaClass sourceMetaClass = metadata.getClassNN(source.getClass());
        MetaClass destMetaClass = metadata.getClassNN(dest.getClass());
        // Iteration follows the source's properties, so names in propertyToCopy that the source
        // lacks are ignored.
        sourceMetaClass.getProperties().stream()
                .filter(metaProperty -> propertyToCopy.contains(metaProperty.getName()))
                .forEach(metaProperty -> {
                    String name = metaProperty.getName();
                    MetaProperty dstProperty = destMetaClass.getProperty(name);
                    // The value from the source is passed straight to setValue; a name that the
                    // destination class lacks is skipped.
                    if (dstProperty != null) {
                        dest.setValue(name, source.getValue(name));
                    }
                });
    }

    public static void setEntityProperties(Instance instance, Map<String, Object> properties) {
        Preconditions.checkNotNullArgument(instance, "instance is null");
        Metadata metadata = AppBeans.get(Metadata.class);
        MetaClass metaClass = metadata.getClassNN(instance.getClass());
        // Keys with no matching MetaProperty are dropped silently rather than raising an error.
        properties.forEach((key, value) -> {
            MetaProperty property = metaClass.getProperty(key);
            if (property != null) {
                instance.setValue(key, value);
            }
        });
    }

}
