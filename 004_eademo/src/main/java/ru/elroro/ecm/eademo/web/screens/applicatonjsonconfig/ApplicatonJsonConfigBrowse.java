/*
 * Lookup screen listing ApplicatonJsonConfig entities with no code of its own: StandardLookup
 * supplies the behaviour, and the annotations bind it to its XML layout, name
 * applicatonJsonConfigsTable as the selection component and request data loading before show.
 */
package ru.elroro.ecm.eademo.web.screens.applicatonjsonconfig;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.ApplicatonJsonConfig;

@UiController("eademo_ApplicatonJsonConfig.browse")
@UiDescriptor("applicaton-json-config-browse.xml")
@LookupComponent("applicatonJsonConfigsTable")
@LoadDataBeforeShow
public class ApplicatonJsonConfigBrowse extends StandardLookup<ApplicatonJsonConfig> {
}
