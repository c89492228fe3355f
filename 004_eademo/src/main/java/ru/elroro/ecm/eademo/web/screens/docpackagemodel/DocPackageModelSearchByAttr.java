/*
 * Results screen that lists document packages matching one attribute value. The opener must call
 * setAttr and setAttrValue before showing. The before-show handler passes the attribute ID and the
 * value to the loader, loads the list, and writes a localized caption naming the attribute and the
 * value searched for.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocAttribute;
import ru.elroro.ecm.eademo.entity.DocPackageModel;

@UiController("eademo_DocPackageModel.searchByAttr")
@UiDescriptor("doc-package-model-search-by-attr.xml")
@LookupComponent("docPackageModelsTable")
@LoadDataBeforeShow
public class DocPackageModelSearchByAttr extends StandardLookup<DocPackageModel> {

    @Inject
    private CollectionLoader<DocPackageModel> docPackageModelsDl;
    @Inject
    private Label<String> searchLabel;
    @Inject
    private Messages messages;

    private String attrValue;
    private DocAttribute attr;

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public void setAttr(DocAttribute attr) {
        this.attr = attr;
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // Both values are required; if either is null the handler throws IllegalStateException. An
        // empty string still passes this check.
        if (attrValue != null && attr != null) {
            docPackageModelsDl.setParameter("attrId", attr.getId());
            docPackageModelsDl.setParameter("attrValue", attrValue);
            docPackageModelsDl.load();
            // The caption reads "<attribute label>: <name> <value label>: <value>", with both
            // labels taken from this screen's messages. An attribute named Color with the value
            // red gives "…: Color …: red".
            searchLabel.setValue(messages.getMessage(this.getClass(), "attribute") + ": " + attr.getName() + " " +
                    messages.getMessage(this.getClass(), "value") + ": " + attrValue);
        } else {
            throw new IllegalStateException("attrValue or attrId parameter is null");
        }
    }
}
