/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.security;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.Role;

/** The platform's list of roles: the application checks a user's roles by their names. */
@UiController("sec$Role.browse")
@UiDescriptor("role-browse.xml")
@LookupComponent("rolesTable")
@LoadDataBeforeShow
public class RoleBrowse extends StandardLookup<Role> {
}
