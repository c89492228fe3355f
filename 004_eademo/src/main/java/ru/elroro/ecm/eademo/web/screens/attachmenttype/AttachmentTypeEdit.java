/*
 * Editor screen for AttachmentType entities built entirely on StandardEditor, with annotations
 * naming its XML layout and the attachmentTypeDc container and requesting data loading before
 * show.
 */
package ru.elroro.ecm.eademo.web.screens.attachmenttype;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.AttachmentType;

@UiController("eademo_AttachmentType.edit")
@UiDescriptor("attachment-type-edit.xml")
@EditedEntityContainer("attachmentTypeDc")
@LoadDataBeforeShow
public class AttachmentTypeEdit extends StandardEditor<AttachmentType> {
}
