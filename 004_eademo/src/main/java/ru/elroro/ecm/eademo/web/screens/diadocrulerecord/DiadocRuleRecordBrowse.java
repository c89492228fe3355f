/*
 * Lookup screen that lists DiadocRuleRecord entities. It has no code of its own: the annotations
 * set its controller id, its XML layout and the table used for picking a row, and they have its
 * data loaded before the screen shows.
 */
package ru.elroro.ecm.eademo.web.screens.diadocrulerecord;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.diadoc.DiadocRuleRecord;

@UiController("eademo_DiadocRuleRecord.browse")
@UiDescriptor("diadoc-rule-record-browse.xml")
@LookupComponent("diadocRuleRecordsTable")
@LoadDataBeforeShow
public class DiadocRuleRecordBrowse extends StandardLookup<DiadocRuleRecord> {
}
