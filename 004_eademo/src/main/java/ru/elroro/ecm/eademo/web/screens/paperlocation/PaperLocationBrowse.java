/*
 * Lookup screen that lists PaperLocation entities: its annotations bind it to its XML descriptor,
 * use paperLocationsTable as the selection component and load data before the screen is shown.
 */
package ru.elroro.ecm.eademo.web.screens.paperlocation;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.PaperLocation;

@UiController("eademo_PaperLocation.browse")
@UiDescriptor("paper-location-browse.xml")
@LookupComponent("paperLocationsTable")
@LoadDataBeforeShow
public class PaperLocationBrowse extends StandardLookup<PaperLocation> {
}
