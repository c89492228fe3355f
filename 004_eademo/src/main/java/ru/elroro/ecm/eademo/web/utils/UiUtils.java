/*
 * Spring bean that builds labels showing one attribute of an entity, using the injected
 * UiComponents factory.
 */
package ru.elroro.ecm.eademo.web.utils;

import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Label;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class UiUtils {
    @Inject
    private UiComponents uiComponents;

    public <T extends AbstractInstance> Label createLabel(String fieldName, T entity) {
        return createLabel(fieldName, entity, null);
    }

    public <T extends AbstractInstance> Label createLabel(String fieldName, T entity, Function<?, String> formatter) {
        Label label = uiComponents.create("label");
        if (formatter != null) {
            label.setFormatter(formatter);
        }
        // A null entity shows an empty string instead of failing, and a null fieldName leaves the
        // label id empty; the formatter is set only when one is given.
        label.setValue(Optional.ofNullable(entity).map(e -> e.<Object>getValueEx(fieldName)).orElse(""));
        label.setId(Optional.ofNullable(fieldName).orElse(""));
        return label;
    }
}
