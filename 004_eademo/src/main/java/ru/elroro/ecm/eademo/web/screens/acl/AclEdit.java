/*
 * Editor screen for Acl entities whose behaviour all comes from StandardEditor, wired by
 * annotations to the acl-edit.xml layout and the aclDc data container.
 */
package ru.elroro.ecm.eademo.web.screens.acl;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.Acl;

@UiController("eademo_Acl.edit")
@UiDescriptor("acl-edit.xml")
@EditedEntityContainer("aclDc")
@LoadDataBeforeShow
public class AclEdit extends StandardEditor<Acl> {
}
