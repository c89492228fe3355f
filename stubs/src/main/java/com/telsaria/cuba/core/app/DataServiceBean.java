/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/** Hands the loads on to DataManager. */
@Component(DataService.NAME)
public class DataServiceBean implements DataService {
    @Inject
    private DataManager dataManager;

    @Override
    public <E extends Entity> E load(LoadContext<E> context) {
        return dataManager.load(context);
    }

    @Override
    public <E extends Entity> List<E> loadList(LoadContext<E> context) {
        return dataManager.loadList(context);
    }
}
