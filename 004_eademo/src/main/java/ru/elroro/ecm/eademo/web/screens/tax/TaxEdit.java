/*
 * Editor screen for a single Tax, laid out by tax-edit.xml, whose edited instance is held in the
 * taxDc container and loaded before the screen is shown.
 */
package ru.elroro.ecm.eademo.web.screens.tax;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.Tax;

@UiController("eademo_Tax.edit")
@UiDescriptor("tax-edit.xml")
@EditedEntityContainer("taxDc")
@LoadDataBeforeShow
public class TaxEdit extends StandardEditor<Tax> {
}
