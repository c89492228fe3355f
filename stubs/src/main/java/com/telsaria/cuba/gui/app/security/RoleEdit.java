/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.security;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.Role;

/** A role: its name. */
@UiController("sec$Role.edit")
@UiDescriptor("role-edit.xml")
@EditedEntityContainer("roleDc")
@LoadDataBeforeShow
public class RoleEdit extends StandardEditor<Role> {
}
