/*
 * Lookup screen for ContractType entities, with selection returned from contractTypesTable. It has
 * no code of its own, so listing and loading come from StandardLookup and its descriptor.
 */
package ru.elroro.ecm.eademo.web.screens.contracttype;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.ContractType;

@UiController("eademo_ContractType.browse")
@UiDescriptor("contract-type-browse.xml")
@LookupComponent("contractTypesTable")
@LoadDataBeforeShow
public class ContractTypeBrowse extends StandardLookup<ContractType> {
}
