/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.security;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.User;

/** A user: login, name, e-mail, group and roles (sign-in itself is not rebuilt). */
@UiController("sec$User.edit")
@UiDescriptor("user-edit.xml")
@EditedEntityContainer("userDc")
@LoadDataBeforeShow
public class UserEdit extends StandardEditor<User> {
}
