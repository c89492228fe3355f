/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.List;
import java.util.Map;

/**
 * A field whose value is picked from options: the items of a container, the constants of an enum, the values
 * of a map (shown by their keys) or a list.
 */
public interface LookupField<V> extends Field<V> {
    String NAME = "lookupField";

    void setOptionsContainer(CollectionContainer<?> container);

    void setOptionsEnum(Class<V> enumClass);

    void setOptionsMap(Map<String, V> map);

    void setOptionsList(List<V> options);

    /** The values that can be picked now. */
    List<V> getOptions();

    /** The text an option is shown with. */
    String getOptionCaption(V option);
}
