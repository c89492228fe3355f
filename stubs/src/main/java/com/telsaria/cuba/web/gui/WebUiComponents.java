/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui;

import com.google.common.reflect.TypeToken;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.DataGrid;
import com.telsaria.cuba.gui.components.DateField;
import com.telsaria.cuba.gui.components.DatePicker;
import com.telsaria.cuba.gui.components.FileUploadField;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.Fragment;
import com.telsaria.cuba.gui.components.GroupBoxLayout;
import com.telsaria.cuba.gui.components.GroupTable;
import com.telsaria.cuba.gui.components.HBoxLayout;
import com.telsaria.cuba.gui.components.HtmlBoxLayout;
import com.telsaria.cuba.gui.components.Image;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.Link;
import com.telsaria.cuba.gui.components.LinkButton;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.LookupPickerField;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.components.ResizableTextArea;
import com.telsaria.cuba.gui.components.ScrollBoxLayout;
import com.telsaria.cuba.gui.components.SourceCodeEditor;
import com.telsaria.cuba.gui.components.SplitPanel;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.TabSheet;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.components.TextField;
import com.telsaria.cuba.gui.components.Timer;
import com.telsaria.cuba.gui.components.TreeTable;
import com.telsaria.cuba.gui.components.VBoxLayout;
import com.telsaria.cuba.gui.components.Window;
import com.telsaria.cuba.web.gui.components.WebButton;
import com.telsaria.cuba.web.gui.components.WebCheckBox;
import com.telsaria.cuba.web.gui.components.WebDataGrid;
import com.telsaria.cuba.web.gui.components.WebDateField;
import com.telsaria.cuba.web.gui.components.WebDatePicker;
import com.telsaria.cuba.web.gui.components.WebFileUploadField;
import com.telsaria.cuba.web.gui.components.WebForm;
import com.telsaria.cuba.web.gui.components.WebFragment;
import com.telsaria.cuba.web.gui.components.WebGroupBoxLayout;
import com.telsaria.cuba.web.gui.components.WebGroupTable;
import com.telsaria.cuba.web.gui.components.WebHBoxLayout;
import com.telsaria.cuba.web.gui.components.WebHtmlBoxLayout;
import com.telsaria.cuba.web.gui.components.WebImage;
import com.telsaria.cuba.web.gui.components.WebLabel;
import com.telsaria.cuba.web.gui.components.WebLink;
import com.telsaria.cuba.web.gui.components.WebLinkButton;
import com.telsaria.cuba.web.gui.components.WebLookupField;
import com.telsaria.cuba.web.gui.components.WebLookupPickerField;
import com.telsaria.cuba.web.gui.components.WebPickerField;
import com.telsaria.cuba.web.gui.components.WebResizableTextArea;
import com.telsaria.cuba.web.gui.components.WebScrollBoxLayout;
import com.telsaria.cuba.web.gui.components.WebSourceCodeEditor;
import com.telsaria.cuba.web.gui.components.WebSplitPanel;
import com.telsaria.cuba.web.gui.components.WebSuggestionPickerField;
import com.telsaria.cuba.web.gui.components.WebTabSheet;
import com.telsaria.cuba.web.gui.components.WebTable;
import com.telsaria.cuba.web.gui.components.WebTextArea;
import com.telsaria.cuba.web.gui.components.WebTextField;
import com.telsaria.cuba.web.gui.components.WebTimer;
import com.telsaria.cuba.web.gui.components.WebTreeTable;
import com.telsaria.cuba.web.gui.components.WebVBoxLayout;
import com.telsaria.cuba.web.gui.components.WebWindow;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Makes the headless components, by layout element name or by interface. */
@org.springframework.stereotype.Component(UiComponents.NAME)
public class WebUiComponents implements UiComponents {
    private final Map<String, Supplier<? extends Component>> byName = new LinkedHashMap<>();
    private final Map<Class<?>, Supplier<? extends Component>> byType = new HashMap<>();

    /**
     * Only the names and interfaces registered here are known, so any other name or interface
     * throws. The platform registers many more components, such as trees, popup buttons and token
     * lists.
     */
    public WebUiComponents() {
        register(TextField.NAME, TextField.class, WebTextField::new);
        register(TextArea.NAME, TextArea.class, WebTextArea::new);
        register(ResizableTextArea.NAME, ResizableTextArea.class, WebResizableTextArea::new);
        register(SourceCodeEditor.NAME, SourceCodeEditor.class, WebSourceCodeEditor::new);
        register(DateField.NAME, DateField.class, WebDateField::new);
        register(DatePicker.NAME, DatePicker.class, WebDatePicker::new);
        register(CheckBox.NAME, CheckBox.class, WebCheckBox::new);
        register(LookupField.NAME, LookupField.class, WebLookupField::new);
        register(PickerField.NAME, PickerField.class, WebPickerField::new);
        register(LookupPickerField.NAME, LookupPickerField.class, WebLookupPickerField::new);
        register(SuggestionPickerField.NAME, SuggestionPickerField.class, WebSuggestionPickerField::new);
        register(FileUploadField.NAME, FileUploadField.class, WebFileUploadField::new);
        register(Label.NAME, Label.class, WebLabel::new);
        register(Button.NAME, Button.class, WebButton::new);
        register(LinkButton.NAME, LinkButton.class, WebLinkButton::new);
        register(Link.NAME, Link.class, WebLink::new);
        register(Image.NAME, Image.class, WebImage::new);
        register(Table.NAME, Table.class, WebTable::new);
        register(GroupTable.NAME, GroupTable.class, WebGroupTable::new);
        register(TreeTable.NAME, TreeTable.class, WebTreeTable::new);
        register(DataGrid.NAME, DataGrid.class, WebDataGrid::new);
        register(Form.NAME, Form.class, WebForm::new);
        register(HBoxLayout.NAME, HBoxLayout.class, WebHBoxLayout::new);
        register(VBoxLayout.NAME, VBoxLayout.class, WebVBoxLayout::new);
        register(GroupBoxLayout.NAME, GroupBoxLayout.class, WebGroupBoxLayout::new);
        register(ScrollBoxLayout.NAME, ScrollBoxLayout.class, WebScrollBoxLayout::new);
        register(SplitPanel.NAME, SplitPanel.class, WebSplitPanel::new);
        register(TabSheet.NAME, TabSheet.class, WebTabSheet::new);
        register(HtmlBoxLayout.NAME, HtmlBoxLayout.class, WebHtmlBoxLayout::new);
        register(Timer.NAME, Timer.class, WebTimer::new);
        register(Window.NAME, Window.class, WebWindow::new);
        register(Fragment.NAME, Fragment.class, WebFragment::new);
        // In this stub a buttonsPanel element gives a plain horizontal box and has no type entry.
        // The platform has a separate buttons panel component for it, with its own interface.
        byName.put("buttonsPanel", WebHBoxLayout::new);
    }

    private <T extends Component> void register(String name, Class<T> type, Supplier<? extends T> supplier) {
        byName.put(name, supplier);
        byType.put(type, supplier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component> T create(String name) {
        Supplier<? extends Component> supplier = byName.get(name);
        if (supplier == null) {
            throw new IllegalArgumentException("Unknown component: " + name);
        }
        return (T) supplier.get();
    }

    @Override
    public <T extends Component> T create(Class<T> type) {
        Supplier<? extends Component> supplier = byType.get(type);
        if (supplier != null) {
            return type.cast(supplier.get());
        }
        if (!type.isInterface() && !java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            try {
                return type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Unable to make " + type.getName(), e);
            }
        }
        throw new IllegalArgumentException("Unknown component type: " + type.getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component> T create(TypeToken<T> type) {
        return (T) create((Class<T>) type.getRawType());
    }
}
