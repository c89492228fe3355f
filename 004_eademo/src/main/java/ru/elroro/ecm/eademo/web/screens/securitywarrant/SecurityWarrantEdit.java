/*
 * Editor for SecurityWarrant that adds one cross-field rule to the standard screen validation: the
 * start date may not fall after the end date.
 */
package ru.elroro.ecm.eademo.web.screens.securitywarrant;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.SecurityWarrant;

@UiController("eademo_SecurityWarrant.edit")
@UiDescriptor("security-warrant-edit.xml")
@EditedEntityContainer("securityWarrantDc")
@LoadDataBeforeShow
public class SecurityWarrantEdit extends StandardEditor<SecurityWarrant> {
    @Inject
    private Messages messages;

    @Override
    protected ValidationErrors validateScreen() {
        ValidationErrors errors = super.validateScreen();
        SecurityWarrant entity = getEditedEntity();
        // The rule applies only when both dates are set, so an open-ended warrant passes. Equal
        // dates pass too, but a start on day 11 with an end on day 10 adds the
        // endDateBeforeStartDate message to the base errors.
        if(entity.getStartDate() !=null && entity.getEndDate() != null) {
            if(entity.getStartDate().isAfter(entity.getEndDate())) {
                errors.add(messages.getMessage(this.getClass(), "endDateBeforeStartDate"));
            }
        }
        return errors;
    }
}
