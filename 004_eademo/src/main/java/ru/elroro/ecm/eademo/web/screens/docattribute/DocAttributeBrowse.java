/*
 * Lookup screen for DocAttribute records that can be narrowed to one package type. The opener sets
 * the type with setPackageType before showing. The before-show handler then puts a filtered query
 * in place and loads the table.
 */
package ru.elroro.ecm.eademo.web.screens.docattribute;

import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocAttribute;
import ru.elroro.ecm.eademo.entity.PackageType;

@UiController("eademo_DocAttribute.browse")
@UiDescriptor("doc-attribute-browse.xml")
@LookupComponent("docAttributesTable")
@LoadDataBeforeShow
public class DocAttributeBrowse extends StandardLookup<DocAttribute> {

    @Inject
    private CollectionLoader<DocAttribute> docAttributesDl;

    private PackageType packageType;

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // With no package type set, the loader keeps the query defined in the screen layout.
        if (packageType != null) {
            docAttributesDl.setParameter("packageTypeId", packageType.getId());
            // The left join together with the "is empty" test keeps two kinds of attribute: those
            // bound to no package type, and those bound to the given one.
            docAttributesDl.setQuery("select e from eademo_DocAttribute e LEFT JOIN e.packageTypes t where e.packageTypes is empty or t.id = :packageTypeId");
        }
        docAttributesDl.load();
    }
}
