/*
 * Editor screen for one DiadocRuleRecord. The annotations bind it to its XML layout and to the
 * container that holds the edited entity, and they have its data loaded before the screen shows.
 */
package ru.elroro.ecm.eademo.web.screens.diadocrulerecord;

import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.diadoc.DiadocRuleRecord;

@UiController("eademo_DiadocRuleRecord.edit")
@UiDescriptor("diadoc-rule-record-edit.xml")
@EditedEntityContainer("diadocRuleRecordDc")
@LoadDataBeforeShow
public class DiadocRuleRecordEdit extends StandardEditor<DiadocRuleRecord> {
}
