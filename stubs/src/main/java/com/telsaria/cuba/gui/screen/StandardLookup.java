/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.util.OperationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * A screen that lists entities and hands back the selection: its window actions lookupSelectAction (the
 * selected rows of the list named by {@link LookupComponent} go to the select handler and the screen closes)
 * and lookupCancelAction. A layout's "lookupActions" box is shown only when there is a select handler.
 */
public abstract class StandardLookup<T extends Entity> extends Screen {
    public static final String LOOKUP_SELECT_ACTION_ID = "lookupSelectAction";
    public static final String LOOKUP_CANCEL_ACTION_ID = "lookupCancelAction";
    public static final CloseAction LOOKUP_SELECT_CLOSE_ACTION = new StandardCloseAction("select");
    public static final CloseAction LOOKUP_CANCEL_CLOSE_ACTION = new StandardCloseAction("cancel");

    private Consumer<Collection<T>> selectHandler;

    protected StandardLookup() {
        addInitListener(this::initActions);
        addBeforeShowListener(event -> {
            Component lookupActions = getWindow().getComponent("lookupActions");
            if (lookupActions != null) {
                lookupActions.setVisible(selectHandler != null);
            }
        });
    }

    protected void initActions(InitEvent event) {
        BaseAction select = new BaseAction(LOOKUP_SELECT_ACTION_ID);
        select.setCaption("Select");
        select.addActionPerformedListener(e -> select());
        BaseAction cancel = new BaseAction(LOOKUP_CANCEL_ACTION_ID);
        cancel.setCaption("Cancel");
        cancel.addActionPerformedListener(e -> close(LOOKUP_CANCEL_CLOSE_ACTION));
        getWindow().addAction(select);
        getWindow().addAction(cancel);
    }

    public Consumer<Collection<T>> getSelectHandler() {
        return selectHandler;
    }

    public void setSelectHandler(Consumer<Collection<T>> selectHandler) {
        this.selectHandler = selectHandler;
    }

    /** The list named by {@link LookupComponent}. */
    @SuppressWarnings("unchecked")
    public ListComponent<T> getLookupComponent() {
        LookupComponent annotation = getClass().getAnnotation(LookupComponent.class);
        if (annotation == null) {
            throw new IllegalStateException("No @LookupComponent on " + getClass().getName());
        }
        return (ListComponent<T>) getWindow().getComponent(annotation.value());
    }

    /** Closes and hands the selected rows to the select handler; nothing selected leaves the screen open. */
    protected void select() {
        Collection<T> selected = new ArrayList<>(getLookupComponent().getSelected());
        if (selected.isEmpty()) {
            return;
        }
        if (close(LOOKUP_SELECT_CLOSE_ACTION).getStatus() == OperationResult.Status.SUCCESS && selectHandler != null) {
            selectHandler.accept(selected);
        }
    }
}
