/*
 * Lookup screen listing SystemUserRole entities: its layout comes from
 * system-user-role-browse.xml, the systemUserRolesTable component supplies the selected row, and
 * its data loads before the screen is shown.
 */
package ru.elroro.ecm.eademo.web.screens.systemuserrole;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.SystemUserRole;

@UiController("eademo_SystemUserRole.browse")
@UiDescriptor("system-user-role-browse.xml")
@LookupComponent("systemUserRolesTable")
@LoadDataBeforeShow
public class SystemUserRoleBrowse extends StandardLookup<SystemUserRole> {
}
