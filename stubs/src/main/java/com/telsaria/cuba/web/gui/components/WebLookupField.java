/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.List;
import java.util.Map;

/** A field whose value is picked from options. */
public class WebLookupField<V> extends WebAbstractField<V> implements LookupField<V> {
    private final OptionsSupport<V> options = new OptionsSupport<>();

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.ComboBox<V>();
    }

    @Override
    public void setOptionsContainer(CollectionContainer<?> container) {
        options.setContainer(container);
    }

    @Override
    public void setOptionsEnum(Class<V> enumClass) {
        options.setEnum(enumClass);
    }

    @Override
    public void setOptionsMap(Map<String, V> map) {
        options.setMap(map);
    }

    @Override
    public void setOptionsList(List<V> optionsList) {
        options.setList(optionsList);
    }

    @Override
    public List<V> getOptions() {
        return options.getOptions();
    }

    @Override
    public String getOptionCaption(V option) {
        return options.getCaption(option);
    }
}
