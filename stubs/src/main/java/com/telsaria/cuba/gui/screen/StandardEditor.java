/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.PersistenceHelper;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.DataLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.model.InstanceLoader;
import com.telsaria.cuba.gui.util.OperationResult;

import java.util.EventObject;

/**
 * A screen that edits one entity: the entity given by {@link #setEntityToEdit} is put into the container
 * named by {@link EditedEntityContainer} before the screen shows (a new one, or one of a parent data
 * context, is merged into the screen's data context and gets InitEntityEvent when new; a stored one is
 * loaded by the container's loader). The window actions windowCommitAndClose, windowCommit and windowClose
 * commit the data context through DataManager and close.
 */
public abstract class StandardEditor<T extends Entity> extends Screen {
    public static final String WINDOW_COMMIT_AND_CLOSE = "windowCommitAndClose";
    public static final String WINDOW_COMMIT = "windowCommit";
    public static final String WINDOW_CLOSE = "windowClose";

    private T entityToEdit;

    protected StandardEditor() {
        addInitListener(this::initActions);
        addBeforeShowListener(event -> setupEntityToEdit());
    }

    protected void initActions(InitEvent event) {
        BaseAction commitAndClose = new BaseAction(WINDOW_COMMIT_AND_CLOSE);
        commitAndClose.setCaption("OK");
        commitAndClose.addActionPerformedListener(e -> closeWithCommit());
        BaseAction commit = new BaseAction(WINDOW_COMMIT);
        commit.setCaption("Save");
        commit.addActionPerformedListener(this::commit);
        BaseAction close = new BaseAction(WINDOW_CLOSE);
        close.setCaption("Cancel");
        close.addActionPerformedListener(e -> closeWithDefaultAction());
        getWindow().addAction(commitAndClose);
        getWindow().addAction(commit);
        getWindow().addAction(close);
    }

    public void setEntityToEdit(T entity) {
        this.entityToEdit = entity;
    }

    /** The entity in the edited container (before show: the entity given to edit). */
    public T getEditedEntity() {
        T item = getEditedEntityContainer().getItemOrNull();
        return item != null ? item : entityToEdit;
    }

    @SuppressWarnings("unchecked")
    protected InstanceContainer<T> getEditedEntityContainer() {
        EditedEntityContainer annotation = getClass().getAnnotation(EditedEntityContainer.class);
        if (annotation == null) {
            throw new IllegalStateException("No @EditedEntityContainer on " + getClass().getName());
        }
        return getScreenData().getContainer(annotation.value());
    }

    /**
     * Puts the entity to edit into the edited container: merged into the data context when it is new or
     * comes from a parent data context (or the container has no loader), else loaded by its id.
     */
    @SuppressWarnings("unchecked")
    protected void setupEntityToEdit() {
        if (entityToEdit == null) {
            throw new IllegalStateException("No entity to edit in " + getId());
        }
        InstanceContainer<T> container = getEditedEntityContainer();
        DataContext dataContext = getScreenData().getDataContext();
        DataLoader loader = getScreenData().getLoaderOf(container);
        boolean isNew = PersistenceHelper.isNew(entityToEdit);
        if (isNew || dataContext.getParent() != null || !(loader instanceof InstanceLoader)) {
            T merged = dataContext.merge(entityToEdit);
            if (isNew) {
                fireEvent(InitEntityEvent.class, new InitEntityEvent<>(this, merged));
            }
            container.setItem(merged);
        } else {
            ((InstanceLoader<T>) loader).setEntityId(entityToEdit.getId());
            loader.load();
        }
    }

    /** Checks the components; a screen adds its own rules by overriding. */
    protected ValidationErrors validateScreen() {
        return validateUiComponents();
    }

    protected ValidationErrors validateUiComponents() {
        return AppBeans.get(ScreenValidation.class).validateUiComponents(getWindow());
    }

    /**
     * Validates the screen and commits its data context: BeforeCommitChangesEvent (a handler may stop the
     * commit), the commit through DataManager (into the parent data context when there is one),
     * AfterCommitChangesEvent.
     */
    public OperationResult commitChanges() {
        ValidationErrors errors = validateScreen();
        if (!errors.isEmpty()) {
            AppBeans.get(ScreenValidation.class).showValidationErrors(this, errors);
            return OperationResult.fail();
        }
        BeforeCommitChangesEvent beforeEvent = new BeforeCommitChangesEvent(this);
        fireEvent(BeforeCommitChangesEvent.class, beforeEvent);
        if (beforeEvent.isCommitPrevented()) {
            return OperationResult.fail();
        }
        getScreenData().getDataContext().commit();
        DataLoader loader = getScreenData().getLoaderOf(getEditedEntityContainer());
        if (loader instanceof InstanceLoader && getScreenData().getDataContext().getParent() == null) {
            // A new entity, now stored, is loaded by its id from here on.
            ((InstanceLoader<?>) loader).setEntityId(getEditedEntity().getId());
        }
        fireEvent(AfterCommitChangesEvent.class, new AfterCommitChangesEvent(this));
        return OperationResult.success();
    }

    /** The windowCommit action: commits and stays open. */
    protected void commit(Action.ActionPerformedEvent event) {
        commitChanges();
    }

    /** Commits, then closes with WINDOW_COMMIT_AND_CLOSE_ACTION; stays open when the commit fails. */
    public OperationResult closeWithCommit() {
        OperationResult result = commitChanges();
        if (result.getStatus() != OperationResult.Status.SUCCESS) {
            return result;
        }
        return close(WINDOW_COMMIT_AND_CLOSE_ACTION);
    }

    public OperationResult closeWithDiscard() {
        return close(WINDOW_DISCARD_AND_CLOSE_ACTION);
    }

    /** Fired for a new entity before it is put into the edited container. */
    public static class InitEntityEvent<E> extends EventObject {
        private final E entity;

        public InitEntityEvent(Screen source, E entity) {
            super(source);
            this.entity = entity;
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }

        public E getEntity() {
            return entity;
        }
    }

    /** Fired before the data context is committed; a handler may stop the commit. */
    public static class BeforeCommitChangesEvent extends EventObject {
        private boolean commitPrevented;

        public BeforeCommitChangesEvent(Screen source) {
            super(source);
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }

        public void preventCommit() {
            commitPrevented = true;
        }

        public boolean isCommitPrevented() {
            return commitPrevented;
        }
    }

    /** Fired after the data context is committed. */
    public static class AfterCommitChangesEvent extends EventObject {
        public AfterCommitChangesEvent(Screen source) {
            super(source);
        }

        @Override
        public Screen getSource() {
            return (Screen) super.getSource();
        }
    }
}
