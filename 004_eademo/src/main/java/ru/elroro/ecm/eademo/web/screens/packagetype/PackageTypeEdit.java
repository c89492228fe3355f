/*
 * An edit screen for a package type that shows the type's attribute options as a table of checkbox
 * columns. setupEntityToEdit takes the entity's option list, or service defaults when it has none,
 * into a field. It then fills the key-value container with one row per option. The generated
 * columns registered in onInit find each row's option by name and bind a checkbox straight to that
 * option object. closeWithCommit stores the list on the entity before committing. All checkboxes
 * are editable only for users with the ProcessAdmin role, and plural additionally only for table
 * attributes.
 */
package ru.elroro.ecm.eademo.web.screens.packagetype;

import com.telsaria.cuba.core.entity.KeyValueEntity;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.model.KeyValueCollectionContainer;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.gui.util.OperationResult;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.utils.UserUtils;

@UiController("eademo_PackageType.edit")
@UiDescriptor("package-type-edit.xml")
@EditedEntityContainer("packageTypeDc")
@LoadDataBeforeShow
public class PackageTypeEdit extends StandardEditor<PackageType> {
    /**
     * The working option list shared by the column generators and closeWithCommit; the checkboxes
     * change it in place.
     */
    private List<AttributeOption> attributeOptions;

    @Inject
    protected DocPackageService docPackageService;
    @Inject
    protected Table<KeyValueEntity> attributeOptionTable;
    @Inject
    protected KeyValueCollectionContainer attributeOptionDc;
    @Inject
    private UiComponents uiComponents;
    @Inject
    protected Messages messages;
    @Inject
    protected InstanceContainer<PackageType> packageTypeDc;
    @Inject
    private UserSessionSource userSessionSource;

    @Subscribe
    protected void onInit(InitEvent event) {
        // The role is checked once, for the current or substituted user, and every generator below
        // captures that result.
        boolean isProcessAdmin = UserUtils.hasRoles(userSessionSource.getUserSession().getCurrentOrSubstitutedUser(), "ProcessAdmin");

        // The generator runs per row, after setupEntityToEdit has filled attributeOptions, and
        // matches the row's "name" to the first option with that name. Rows with duplicate names
        // would therefore share one option, and a row with no matching option throws.
        attributeOptionTable.addGeneratedColumn("visible", entity -> {
            Optional<AttributeOption> attributeOptionOptional = attributeOptions.stream().filter(a -> a.getName().equals(entity.getValue("name"))).findFirst();
            if (!attributeOptionOptional.isPresent()) {
                throw new RuntimeException("No attribute option for name=" + entity.getValue("name"));
            }
            // This cannot yield null, because presence was checked just above.
            AttributeOption attributeOption = attributeOptionOptional.orElse(null);
            CheckBox checkBox = uiComponents.create(CheckBox.NAME);
            checkBox.setValue(attributeOption.isVisible());
            checkBox.setEditable(isProcessAdmin);
            // The listener writes to the AttributeOption, not to the row's "visible" value, and a
            // cleared checkbox is stored as false.
            checkBox.addValueChangeListener(value -> attributeOption.setVisible(value.getValue() != null ? (boolean) value.getValue() : false));
            return checkBox;
        });
        // This uses the same lookup and binding as the visible column, for the required flag.
        attributeOptionTable.addGeneratedColumn("required", entity -> {
            Optional<AttributeOption> attributeOptionOptional = attributeOptions.stream().filter(a -> a.getName().equals(entity.getValue("name"))).findFirst();
            if (!attributeOptionOptional.isPresent()) {
                throw new RuntimeException("No attribute option for name=" + entity.getValue("name"));
            }
            AttributeOption attributeOption = attributeOptionOptional.orElse(null);
            CheckBox checkBox = uiComponents.create(CheckBox.NAME);
            checkBox.setValue(attributeOption.isRequired());
            checkBox.setEditable(isProcessAdmin);
            checkBox.addValueChangeListener(value -> attributeOption.setRequired(value.getValue() != null ? (boolean) value.getValue() : false));
            return checkBox;
        });
        // This uses the same lookup and binding, for the plural flag.
        attributeOptionTable.addGeneratedColumn("plural", entity -> {
            Optional<AttributeOption> attributeOptionOptional = attributeOptions.stream().filter(a -> a.getName().equals(entity.getValue("name"))).findFirst();
            if (!attributeOptionOptional.isPresent()) {
                throw new RuntimeException("No attribute option for name=" + entity.getValue("name"));
            }
            AttributeOption attributeOption = attributeOptionOptional.orElse(null);
            CheckBox checkBox = uiComponents.create(CheckBox.NAME);
            checkBox.setValue(attributeOption.isPlural());
            // plurality can only be changed for table attributes
            checkBox.setEditable(isProcessAdmin && Boolean.TRUE.equals(entity.getValue("isTable")));
            checkBox.addValueChangeListener(value -> attributeOption.setPlural(value.getValue() != null ? (boolean) value.getValue() : false));
            return checkBox;
        });
        // This uses the same lookup and binding, for the enabled flag.
        attributeOptionTable.addGeneratedColumn("enabled", entity -> {
            Optional<AttributeOption> attributeOptionOptional = attributeOptions.stream().filter(a -> a.getName().equals(entity.getValue("name"))).findFirst();
            if (!attributeOptionOptional.isPresent()) {
                throw new RuntimeException("No attribute option for name=" + entity.getValue("name"));
            }
            AttributeOption attributeOption = attributeOptionOptional.orElse(null);
            CheckBox checkBox = uiComponents.create(CheckBox.NAME);
            checkBox.setValue(attributeOption.isEnabled());
            checkBox.setEditable(isProcessAdmin);
            checkBox.addValueChangeListener(value -> attributeOption.setEnabled(value.getValue() != null ? (boolean) value.getValue() : false));
            return checkBox;
        });
        // This uses the same lookup and binding, for the copied flag.
        attributeOptionTable.addGeneratedColumn("copied", entity -> {
            Optional<AttributeOption> attributeOptionOptional = attributeOptions.stream().filter(a -> a.getName().equals(entity.getValue("name"))).findFirst();
            if (!attributeOptionOptional.isPresent()) {
                throw new RuntimeException("No attribute option for name=" + entity.getValue("name"));
            }
            AttributeOption attributeOption = attributeOptionOptional.orElse(null);
            CheckBox checkBox = uiComponents.create(CheckBox.NAME);
            checkBox.setValue(attributeOption.isCopied());
            checkBox.setEditable(isProcessAdmin);
            checkBox.addValueChangeListener(value -> attributeOption.setCopied(value.getValue() != null ? (boolean) value.getValue() : false));
            return checkBox;
        });
    }


    @Override
    public OperationResult closeWithCommit() {
        // The options are set on the entity before the commit; when they came from the service
        // defaults, the entity did not hold them before this point.
        getEditedEntity().setAttributeOptions(attributeOptions);
        return super.closeWithCommit();
    }

    @Override
    protected void setupEntityToEdit() {
        // The super call runs first so that getEditedEntity() returns the entity being edited.
        super.setupEntityToEdit();
        PackageType packageType = getEditedEntity();
        attributeOptions = packageType.getAttributeOptions();
        // A null list means the type has no stored options, so the service defaults are used.
        if (attributeOptions == null) {
            attributeOptions = docPackageService.getDefaultAttributeOptions();
        }
        // One row is added per option, in list order. The label is looked up under
        // "DocPackageModel." plus the name, so an option named "title" reads key
        // "DocPackageModel.title" from DocPackageModel's messages.
        attributeOptions.forEach(option -> {
            KeyValueEntity kv = new KeyValueEntity();
            kv.setValue("name", option.getName());
            kv.setValue("label", messages.getMessage(DocPackageModel.class, "DocPackageModel." + option.getName()));
            kv.setValue("visible", option.isVisible());
            kv.setValue("required", option.isRequired());
            kv.setValue("plural", option.isPlural());
            kv.setValue("enabled", option.isEnabled());
            kv.setValue("copied", option.isCopied());
            // isTable is kept on the row so the plural generator can decide whether its checkbox
            // is editable.
            kv.setValue("isTable", option.isTable());
            attributeOptionDc.getMutableItems().add(kv);
        });
    }
}
