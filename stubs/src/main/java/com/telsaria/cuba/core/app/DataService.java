/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.LoadContext;

import java.util.List;

/** DataManager as the clients reach it. */
public interface DataService {
    String NAME = "cuba_DataService";

    /** The entity of the context's id, or the first row of its query; null when there is none. */
    <E extends Entity> E load(LoadContext<E> context);

    <E extends Entity> List<E> loadList(LoadContext<E> context);
}
