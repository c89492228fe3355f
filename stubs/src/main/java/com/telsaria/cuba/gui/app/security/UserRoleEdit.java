/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.security;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.UserRole;

/** A role given to a user. */
@UiController("sec$UserRole.edit")
@UiDescriptor("user-role-edit.xml")
@EditedEntityContainer("userRoleDc")
@LoadDataBeforeShow
public class UserRoleEdit extends StandardEditor<UserRole> {
}
