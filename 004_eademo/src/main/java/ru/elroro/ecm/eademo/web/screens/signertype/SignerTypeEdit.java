/*
 * Editor screen for a SignerType with no custom logic. The annotations bind it to its XML layout
 * and to the signerTypeDc container, and load the entity before the screen is shown.
 */
package ru.elroro.ecm.eademo.web.screens.signertype;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.SignerType;

@UiController("eademo_SignerType.edit")
@UiDescriptor("signer-type-edit.xml")
@EditedEntityContainer("signerTypeDc")
@LoadDataBeforeShow
public class SignerTypeEdit extends StandardEditor<SignerType> {
}
