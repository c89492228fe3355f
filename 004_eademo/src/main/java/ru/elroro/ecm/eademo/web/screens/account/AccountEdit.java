/*
 * An editor screen for Account with its data loaded before show. At init it sets up search on the
 * bank and currency picker fields and a shortcut listener on the form.
 */
package ru.elroro.ecm.eademo.web.screens.account;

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

import ru.elroro.ecm.eademo.entity.Account;
import ru.elroro.ecm.eademo.entity.Bank;
import ru.elroro.ecm.eademo.entity.Currency;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_Account.edit")
@UiDescriptor("account-edit.xml")
@EditedEntityContainer("accountDc")
@LoadDataBeforeShow
public class AccountEdit extends StandardEditor<Account> {

    @Inject
    private SuggestionPickerField<Bank> bankField;

    @Inject
    private SuggestionPickerField<Currency> currencyField;

    @Inject
    private Metadata metadata;

    @Inject
    private Form form;

    @Subscribe
    public void onInit(InitEvent event) {
        // Both pickers get the same search setup with the argument 500, each against its own
        // entity's metadata class. getClassNN fails if the class has no metadata.
        CommonUtils.getSearch(bankField, 500, metadata.getClassNN(Bank.class));
        CommonUtils.getSearch(currencyField, 500, metadata.getClassNN(Currency.class));
        // Passes the form together with this screen so the shortcut listener can act on the
        // editor.
        CommonUtils.initShortcutListener(form, this);
    }
}
