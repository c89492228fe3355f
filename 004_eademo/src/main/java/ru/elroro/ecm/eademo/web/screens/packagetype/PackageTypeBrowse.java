/*
 * A plain lookup and browse screen for package types, driven by the packageTypesTable component
 * and its descriptor, with no custom logic.
 */
package ru.elroro.ecm.eademo.web.screens.packagetype;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.PackageType;

@UiController("eademo_PackageType.browse")
@UiDescriptor("package-type-browse.xml")
@LookupComponent("packageTypesTable")
@LoadDataBeforeShow
public class PackageTypeBrowse extends StandardLookup<PackageType> {
}
