/*
 * Editor screen for a single Contractor bound to the contractorDc container. It adds no code of
 * its own, so its behaviour comes from StandardEditor and the XML descriptor.
 */
package ru.elroro.ecm.eademo.web.screens.contractor;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.Contractor;

@UiController("eademo_Contractor.edit")
@UiDescriptor("contractor-edit.xml")
@EditedEntityContainer("contractorDc")
@LoadDataBeforeShow
public class ContractorEdit extends StandardEditor<Contractor> {
}
