/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model.impl;

import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.chile.core.model.Instance;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.utils.InstanceUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Base of the entities: attribute access by name, instance names and change listeners. */
public abstract class AbstractInstance implements Instance {
    private static final long serialVersionUID = 1L;

    protected transient List<PropertyChangeListener> __propertyChangeListeners;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (__propertyChangeListeners == null) {
            __propertyChangeListeners = new ArrayList<>();
        }
        __propertyChangeListeners.add(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (__propertyChangeListeners != null) {
            __propertyChangeListeners.remove(listener);
        }
    }

    public void removeAllListeners() {
        __propertyChangeListeners = null;
    }

    public void propertyChanged(String name, Object prev, Object curr) {
        if (__propertyChangeListeners != null) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, name, prev, curr);
            for (PropertyChangeListener listener : new ArrayList<>(__propertyChangeListeners)) {
                listener.propertyChange(event);
            }
        }
    }

    /** Told before an attribute of an indexed-field class changes; nothing listens here. */
    protected void propertyChanging(String name, int fieldIndex, Object value) {
    }

    @Override
    public MetaClass getMetaClass() {
        return MetaClassImpl.of(getClass());
    }

    @Override
    public String getInstanceName() {
        NamePattern pattern = null;
        for (Class<?> c = getClass(); c != null && pattern == null; c = c.getSuperclass()) {
            pattern = c.getAnnotation(NamePattern.class);
        }
        if (pattern == null) {
            return getClass().getSimpleName() + "-" + hashCode();
        }
        String[] parts = pattern.value().split("\\|", 2);
        String[] names = parts.length > 1 ? parts[1].split(",") : new String[0];
        if (parts[0].startsWith("#")) {
            try {
                Method method = getClass().getMethod(parts[0].substring(1));
                return String.valueOf(method.invoke(this));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            Object value = getValue(names[i].trim());
            values[i] = value instanceof Instance ? ((Instance) value).getInstanceName() : value == null ? "" : value;
        }
        return String.format(parts[0], values);
    }

    @Override
    public <T> T getValue(String name) {
        return (T) InstanceUtils.readProperty(this, name);
    }

    @Override
    public void setValue(String name, Object value) {
        InstanceUtils.writeProperty(this, name, value);
    }

    @Override
    public <T> T getValueEx(String propertyPath) {
        return InstanceUtils.getValueEx(this, propertyPath);
    }

    @Override
    public void setValueEx(String propertyPath, Object value) {
        int dot = propertyPath.lastIndexOf('.');
        Instance target = dot < 0 ? this : getValueEx(propertyPath.substring(0, dot));
        if (target != null) {
            target.setValue(propertyPath.substring(dot + 1), value);
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "-" + getInstanceName();
    }
}
