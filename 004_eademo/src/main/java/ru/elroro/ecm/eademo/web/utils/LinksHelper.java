/*
 * Holds editor route paths and extracts an entity UUID from the id query parameter of a link.
 */
package ru.elroro.ecm.eademo.web.utils;

import com.telsaria.cuba.web.sys.navigation.UrlIdSerializer;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class LinksHelper {

    public static final String PACKAGE_EDITOR_PATH = "package/edit";

    public static final String ATTACHMENT_EDITOR_PATH = "attachment/edit";

    public static final String BASKET_EDITOR_PATH = "basket/edit";

    public static UUID getEntityIdFromLink(String link) {
        // Takes the text after id= up to the next &, so ...?id=X&tab=2 yields X, decoded by
        // UrlIdSerializer. A link without id=, with id= twice, or with nothing after it yields
        // null.
        String[] split = link.split("id=");
        if (split.length != 2) {
            return null;
        }
        String result = split[1];
        if (StringUtils.isBlank(result)) {
            return null;
        }
        split = result.split("&");
        return (UUID) UrlIdSerializer.deserializeId(UUID.class, split[0]);
    }
}
