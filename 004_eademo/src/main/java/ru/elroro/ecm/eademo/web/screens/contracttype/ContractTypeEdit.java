/*
 * Editor for a ContractType. On init it sets up the parent picker's search and the keyboard
 * shortcuts on the form through CommonUtils, before any data is shown.
 */
package ru.elroro.ecm.eademo.web.screens.contracttype;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.ContractType;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_ContractType.edit")
@UiDescriptor("contract-type-edit.xml")
@EditedEntityContainer("contractTypeDc")
@LoadDataBeforeShow
public class ContractTypeEdit extends StandardEditor<ContractType> {

    @Inject
    private SuggestionPickerField<ContractType> parentField;
    @Inject
    private Metadata metadata;
    @Inject
    private Form form;

    @Subscribe
    public void onInit(InitEvent event) {
        // Passes the parent picker, the argument 500 and the ContractType metadata class to
        // CommonUtils.getSearch, which configures how the picker finds candidate parents.
        CommonUtils.getSearch(parentField, 500, metadata.getClassNN(ContractType.class));
        // Registers shortcut handling on the form, with this screen as the target.
        CommonUtils.initShortcutListener(form, this);
    }

}
