/*
 * Registers a second lookup screen for DiadocMessage under its own screen id and XML layout. The
 * framework loads its data before showing it and returns picks from diadocMessagesTable.
 */
package ru.elroro.ecm.eademo.web.screens.diadocmessage;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;

@UiController("eademo_DiadocMessage.manualBrowse")
@UiDescriptor("diadoc-message-manual-browse.xml")
@LookupComponent("diadocMessagesTable")
@LoadDataBeforeShow
public class DiadocMessageManualBrowse extends StandardLookup<DiadocMessage> {

}
