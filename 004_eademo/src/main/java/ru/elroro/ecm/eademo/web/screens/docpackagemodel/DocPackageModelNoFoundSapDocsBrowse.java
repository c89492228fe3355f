/*
 * Lookup list of document packages with no logic of its own. The annotations set its controller
 * id, its layout, the table used for picking a row and data loading before show.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.DocPackageModel;

@UiController("eademo_DocPackageModel.nofoundsapdocs")
@UiDescriptor("doc-package-model-nofoundsapdocs.xml")
@LookupComponent("docPackageModelsTable")
@LoadDataBeforeShow
public class DocPackageModelNoFoundSapDocsBrowse extends StandardLookup<DocPackageModel> {
}
