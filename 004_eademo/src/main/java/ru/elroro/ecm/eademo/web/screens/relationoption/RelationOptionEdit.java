/*
 * Editor for RelationOption whose only custom logic runs once at screen init. It hands the
 * relation type picker to CommonUtils for searching over PackageType entities, and has CommonUtils
 * register keyboard shortcuts on the form.
 */
package ru.elroro.ecm.eademo.web.screens.relationoption;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.RelationOption;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_RelationOption.edit")
@UiDescriptor("relation-option-edit.xml")
@EditedEntityContainer("relationOptionDc")
@LoadDataBeforeShow
public class RelationOptionEdit extends StandardEditor<RelationOption> {
    @Inject
    private SuggestionPickerField<PackageType> relationTypeField;
    @Inject
    private Metadata metadata;

    @Inject
    private Form form;
    @Subscribe
    public void onInit(Screen.InitEvent event) {
        // Passes the field, the number 500 and the PackageType metaclass on to the helper;
        // getClassNN throws rather than returning null if the class is not known to metadata.
        CommonUtils.getSearch(relationTypeField, 500,
                metadata.getClassNN(PackageType.class));
        CommonUtils.initShortcutListener(form, this);
    }

}
