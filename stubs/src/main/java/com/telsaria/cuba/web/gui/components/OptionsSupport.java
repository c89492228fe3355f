/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.chile.core.model.Instance;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The options of a field: the items of a container (read when asked), the constants of an enum, the values
 * of a map shown by their keys, or a list.
 */
class OptionsSupport<V> {
    private CollectionContainer<?> container;
    private Map<String, V> map;
    private List<V> list;

    void setContainer(CollectionContainer<?> container) {
        this.container = container;
        this.map = null;
        this.list = null;
    }

    void setEnum(Class<V> enumClass) {
        setList(Arrays.asList(enumClass.getEnumConstants()));
    }

    void setMap(Map<String, V> map) {
        this.map = new LinkedHashMap<>(map);
        this.container = null;
        this.list = null;
    }

    void setList(List<V> list) {
        this.list = new ArrayList<>(list);
        this.container = null;
        this.map = null;
    }

    boolean hasContainer() {
        return container != null;
    }

    @SuppressWarnings("unchecked")
    List<V> getOptions() {
        if (container != null) {
            return new ArrayList<>((List<V>) container.getItems());
        }
        if (map != null) {
            return new ArrayList<>(map.values());
        }
        return list != null ? new ArrayList<>(list) : Collections.emptyList();
    }

    String getCaption(V option) {
        if (option == null) {
            return "";
        }
        if (map != null) {
            for (Map.Entry<String, V> entry : map.entrySet()) {
                if (option.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        if (option instanceof Instance) {
            return ((Instance) option).getInstanceName();
        }
        if (option instanceof Enum) {
            return AppBeans.get(Messages.class).getMessage((Enum) option);
        }
        return String.valueOf(option);
    }
}
