/*
 * Public-field data holder describing a folder, where nestedFolders lets folders of this same type
 * form a tree.
 */
package ru.elroro.ecm.eademo.entity.beans;

import java.util.List;

public class JsonAppFolder {
    public String name;
    public String tabName;
    public int sortOrder;
    public String filterComponent;
    public String filterXml;
    public String visibilityScript;
    public String quantityScript;
    public boolean applyDefault;
    public List<JsonAppFolder> nestedFolders;
}
