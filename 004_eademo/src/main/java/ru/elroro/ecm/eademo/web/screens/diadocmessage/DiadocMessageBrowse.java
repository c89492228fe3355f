/*
 * Declares the standard lookup screen for DiadocMessage. The framework builds it from its XML
 * descriptor, loads its data before showing it, and returns picks from diadocMessagesTable.
 */
package ru.elroro.ecm.eademo.web.screens.diadocmessage;

import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;

@UiController("eademo_DiadocMessage.browse")
@UiDescriptor("diadoc-message-browse.xml")
@LookupComponent("diadocMessagesTable")
@LoadDataBeforeShow
public class DiadocMessageBrowse extends StandardLookup<DiadocMessage> {
}
