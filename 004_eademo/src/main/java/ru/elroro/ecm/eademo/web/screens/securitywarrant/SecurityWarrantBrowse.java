/*
 * Lookup screen that lists SecurityWarrant entities, bound to its XML descriptor, with
 * securityWarrantsTable as the selection component and data loaded before the screen is shown.
 */
package ru.elroro.ecm.eademo.web.screens.securitywarrant;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.SecurityWarrant;

@UiController("eademo_SecurityWarrant.browse")
@UiDescriptor("security-warrant-browse.xml")
@LookupComponent("securityWarrantsTable")
@LoadDataBeforeShow
public class SecurityWarrantBrowse extends StandardLookup<SecurityWarrant> {
}
