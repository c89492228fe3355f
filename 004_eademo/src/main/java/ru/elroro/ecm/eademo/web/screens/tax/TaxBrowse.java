/*
 * Lookup screen for Tax entities, laid out by tax-browse.xml; a lookup returns the row selected in
 * taxesTable, and the data loads before the screen opens.
 */
package ru.elroro.ecm.eademo.web.screens.tax;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.Tax;

@UiController("eademo_Tax.browse")
@UiDescriptor("tax-browse.xml")
@LookupComponent("taxesTable")
@LoadDataBeforeShow
public class TaxBrowse extends StandardLookup<Tax> {
}
