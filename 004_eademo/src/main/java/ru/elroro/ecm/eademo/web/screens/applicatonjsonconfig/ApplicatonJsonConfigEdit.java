/*
 * Editor screen for ApplicatonJsonConfig entities that adds nothing to StandardEditor; its
 * annotations register the screen id, point to the XML layout, name applicatonJsonConfigDc as the
 * edited entity's container and load data before show.
 */
package ru.elroro.ecm.eademo.web.screens.applicatonjsonconfig;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.ApplicatonJsonConfig;

@UiController("eademo_ApplicatonJsonConfig.edit")
@UiDescriptor("applicaton-json-config-edit.xml")
@EditedEntityContainer("applicatonJsonConfigDc")
@LoadDataBeforeShow
public class ApplicatonJsonConfigEdit extends StandardEditor<ApplicatonJsonConfig> {
}
