/*
 * Editor screen for one DocAttribute. The annotations bind it to its layout and to the
 * edited-entity container, and they have its data loaded before the screen shows.
 */
package ru.elroro.ecm.eademo.web.screens.docattribute;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.DocAttribute;

@UiController("eademo_DocAttribute.edit")
@UiDescriptor("doc-attribute-edit.xml")
@EditedEntityContainer("docAttributeDc")
@LoadDataBeforeShow
public class DocAttributeEdit extends StandardEditor<DocAttribute> {
}
