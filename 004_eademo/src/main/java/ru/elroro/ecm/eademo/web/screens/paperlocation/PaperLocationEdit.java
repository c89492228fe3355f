/*
 * Standard editor for a single PaperLocation, bound to its XML descriptor, with the edited
 * instance held in the paperLocationDc container and data loaded before the screen is shown.
 */
package ru.elroro.ecm.eademo.web.screens.paperlocation;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.PaperLocation;

@UiController("eademo_PaperLocation.edit")
@UiDescriptor("paper-location-edit.xml")
@EditedEntityContainer("paperLocationDc")
@LoadDataBeforeShow
public class PaperLocationEdit extends StandardEditor<PaperLocation> {
}
