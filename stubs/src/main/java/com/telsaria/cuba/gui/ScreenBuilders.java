/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenOptions;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.UiControllerUtils;
import com.telsaria.cuba.gui.screen.impl.ComponentMeta;
import com.telsaria.cuba.gui.screen.impl.WindowConfig;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.persistence.OneToMany;

import org.springframework.stereotype.Component;

/**
 * Builds editor, lookup and plain screens for a caller. An editor of a list component edits its selected
 * item (or a new entity) and puts the committed entity into the list's container; an editor or lookup of a
 * field sets the field's value. Without a screen class or id, an entity's editor is the screen
 * {@code <entity name>.edit} and its lookup {@code <entity name>.browse}.
 */
@Component(ScreenBuilders.NAME)
public class ScreenBuilders {
    public static final String NAME = "cuba_ScreenBuilders";

    @Inject
    private Screens screens;
    @Inject
    private Metadata metadata;
    @Inject
    private WindowConfig windowConfig;

    public <E extends Entity> EditorBuilder<E> editor(Class<E> entityClass, FrameOwner origin) {
        return new EditorBuilder<>(entityClass, origin);
    }

    /** An editor of the list's selected item (or a new entity), whose commit goes into the list's container. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> EditorBuilder<E> editor(ListComponent<E> listComponent) {
        CollectionContainer<E> container = listComponent.getItemsContainer();
        EditorBuilder<E> builder = new EditorBuilder<>(
                (Class<E>) (Class<?>) container.getEntityMetaClass().getJavaClass(), listComponent.getFrame().getFrameOwner());
        builder.listComponent = listComponent;
        builder.container = container;
        return builder;
    }

    public <E extends Entity> LookupBuilder<E> lookup(Class<E> entityClass, FrameOwner origin) {
        return new LookupBuilder<>(entityClass, origin);
    }

    /** A lookup whose selection is added to the list's container. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> LookupBuilder<E> lookup(ListComponent<E> listComponent) {
        CollectionContainer<E> container = listComponent.getItemsContainer();
        LookupBuilder<E> builder = new LookupBuilder<>(
                (Class<E>) (Class<?>) container.getEntityMetaClass().getJavaClass(), listComponent.getFrame().getFrameOwner());
        builder.container = container;
        return builder;
    }

    /** A lookup whose selection becomes the field's value. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> LookupBuilder<E> lookup(PickerField<E> field) {
        Class<E> entityClass = field.getValueSource() != null && field.getValueSource().getType() != null
                ? (Class<E>) field.getValueSource().getType() : null;
        if (entityClass == null && ComponentMeta.of(field) != null) {
            entityClass = (Class<E>) ComponentMeta.of(field).getEntityClass();
        }
        if (entityClass == null) {
            throw new IllegalStateException("The type of the field " + field.getId() + " is not known");
        }
        LookupBuilder<E> builder = new LookupBuilder<>(entityClass, field.getFrame().getFrameOwner());
        builder.field = field;
        return builder;
    }

    public ScreenBuilder screen(FrameOwner origin) {
        return new ScreenBuilder(origin);
    }

    private String screenId(String screenId, Class<? extends Screen> screenClass, Class<?> entityClass, String suffix) {
        if (screenId != null) {
            return screenId;
        }
        if (screenClass != null) {
            return windowConfig.getWindowInfo(screenClass).getId();
        }
        // The id is found only from the name pattern. The platform's window config also finds a
        // screen annotated as the entity's primary editor or lookup before it falls back to this
        // pattern.
        return metadata.getClassNN(entityClass).getName() + suffix;
    }

    /** What is common to the builders: the caller, the screen to open and how. */
    @SuppressWarnings("unchecked")
    public abstract class AbstractBuilder<B extends AbstractBuilder<B>> {
        final FrameOwner origin;
        OpenMode openMode = OpenMode.NEW_TAB;
        ScreenOptions options = FrameOwner.NO_OPTIONS;
        String screenId;
        Class<? extends Screen> screenClass;

        AbstractBuilder(FrameOwner origin) {
            this.origin = origin;
        }

        public B withOpenMode(OpenMode openMode) {
            this.openMode = openMode;
            return (B) this;
        }

        /**
         * Takes only an OpenMode, where the platform's method takes any Screen.LaunchMode.
         */
        public B withLaunchMode(OpenMode openMode) {
            return withOpenMode(openMode);
        }

        public B withOptions(ScreenOptions options) {
            this.options = options;
            return (B) this;
        }

        public B withScreenId(String screenId) {
            this.screenId = screenId;
            return (B) this;
        }

        /** The screen's class, in place of the entity's default screen; build() then answers that class. */
        public B withScreenClass(Class<? extends Screen> screenClass) {
            this.screenClass = screenClass;
            return (B) this;
        }

        public FrameOwner getOrigin() {
            return origin;
        }
    }

    /** What an editor builder holds and builds. */
    @SuppressWarnings("unchecked")
    public abstract class AbstractEditorBuilder<E extends Entity, B extends AbstractEditorBuilder<E, B>> extends AbstractBuilder<B> {
        final Class<E> entityClass;
        ListComponent<E> listComponent;
        CollectionContainer<E> container;
        HasValue<E> field;
        E entity;
        boolean newEntity;
        Consumer<E> initializer;
        DataContext parentDataContext;

        AbstractEditorBuilder(Class<E> entityClass, FrameOwner origin) {
            super(origin);
            this.entityClass = entityClass;
        }

        public B newEntity() {
            this.newEntity = true;
            return (B) this;
        }

        public B newEntity(E entity) {
            this.newEntity = true;
            this.entity = entity;
            return (B) this;
        }

        public B editEntity(E entity) {
            this.newEntity = false;
            this.entity = entity;
            return (B) this;
        }

        public B withInitializer(Consumer<E> initializer) {
            this.initializer = initializer;
            return (B) this;
        }

        public B withParentDataContext(DataContext parentDataContext) {
            this.parentDataContext = parentDataContext;
            return (B) this;
        }

        public B withContainer(CollectionContainer<E> container) {
            this.container = container;
            return (B) this;
        }

        public B withField(HasValue<E> field) {
            this.field = field;
            return (B) this;
        }

        /** The editor screen (of the screen class, when one was given). */
        @SuppressWarnings("unchecked")
        public <S extends Screen> S build() {
            return (S) buildScreen();
        }

        public <S extends Screen> S show() {
            S screen = build();
            screen.show();
            return screen;
        }

        @SuppressWarnings("rawtypes")
        Screen buildScreen() {
            E edited = entity;
            // With neither an entity nor a list to take it from, a new entity is edited.
            if (newEntity || edited == null && listComponent == null) {
                if (edited == null) {
                    edited = metadata.create(entityClass);
                }
                if (container instanceof CollectionPropertyContainer) {
                    linkToMaster(edited, (CollectionPropertyContainer<E>) container);
                }
                if (initializer != null) {
                    initializer.accept(edited);
                }
            } else if (edited == null && listComponent != null) {
                edited = listComponent.getSingleSelected();
            }
            if (edited == null) {
                throw new IllegalStateException("No entity to edit");
            }
            Screen screen = screens.create(screenId(screenId, screenClass, entityClass, ".edit"), openMode, options);
            ((StandardEditor) screen).setEntityToEdit(edited);
            DataContext parent = parentDataContext;
            if (parent == null && container instanceof CollectionPropertyContainer) {
                parent = UiControllerUtils.getScreenData(origin).getDataContext();
            }
            if (parent != null) {
                UiControllerUtils.getScreenData(screen).getDataContext().setParent(parent);
            }
            DataContext parentContext = parent;
            screen.addAfterCloseListener(event -> {
                if (Screen.WINDOW_COMMIT_AND_CLOSE_ACTION.equals(event.getCloseAction())) {
                    E committed = (E) ((StandardEditor) screen).getEditedEntity();
                    if (parentContext != null) {
                        committed = parentContext.merge(committed);
                    }
                    if (container != null) {
                        container.replaceItem(committed);
                    }
                    if (field != null) {
                        field.setValue(committed);
                    }
                }
            });
            return screen;
        }

        /**
         * A new item of a nested list refers to the list's owner (for a property path, the instance the path
         * leads to), as its mappedBy property says.
         */
        private void linkToMaster(E edited, CollectionPropertyContainer<E> nested) {
            Object master = nested.getMaster().getItemOrNull();
            String path = nested.getProperty();
            int dot = path.lastIndexOf('.');
            if (master != null && dot > 0) {
                master = ((Entity) master).getValueEx(path.substring(0, dot));
            }
            if (master == null) {
                return;
            }
            for (Class<?> type = master.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field property = type.getDeclaredField(path.substring(dot + 1));
                    OneToMany oneToMany = property.getAnnotation(OneToMany.class);
                    if (oneToMany != null && !oneToMany.mappedBy().isEmpty()) {
                        edited.setValue(oneToMany.mappedBy(), master);
                    }
                    return;
                } catch (NoSuchFieldException e) {
                    // the property is declared by a superclass
                }
            }
        }
    }

    /** Builds an editor screen. */
    public class EditorBuilder<E extends Entity> extends AbstractEditorBuilder<E, EditorBuilder<E>> {
        EditorBuilder(Class<E> entityClass, FrameOwner origin) {
            super(entityClass, origin);
        }
    }

    /** What a lookup builder holds and builds. */
    @SuppressWarnings("unchecked")
    public abstract class AbstractLookupBuilder<E extends Entity, B extends AbstractLookupBuilder<E, B>> extends AbstractBuilder<B> {
        final Class<E> entityClass;
        CollectionContainer<E> container;
        HasValue<E> field;
        Consumer<Collection<E>> selectHandler;

        AbstractLookupBuilder(Class<E> entityClass, FrameOwner origin) {
            super(origin);
            this.entityClass = entityClass;
        }

        public B withSelectHandler(Consumer<Collection<E>> selectHandler) {
            this.selectHandler = selectHandler;
            return (B) this;
        }

        public B withContainer(CollectionContainer<E> container) {
            this.container = container;
            return (B) this;
        }

        public B withField(HasValue<E> field) {
            this.field = field;
            return (B) this;
        }

        /** The lookup screen (of the screen class, when one was given). */
        @SuppressWarnings("unchecked")
        public <S extends Screen> S build() {
            return (S) buildScreen();
        }

        public <S extends Screen> S show() {
            S screen = build();
            screen.show();
            return screen;
        }

        @SuppressWarnings("rawtypes")
        Screen buildScreen() {
            Screen screen = screens.create(screenId(screenId, screenClass, entityClass, ".browse"), openMode, options);
            Consumer<Collection<E>> handler = selectHandler != null ? selectHandler : this::handleSelection;
            ((StandardLookup) screen).setSelectHandler(handler);
            return screen;
        }

        /** The default: the first selected entity into the field, or the new ones into the container. */
        private void handleSelection(Collection<E> selected) {
            if (field != null && !selected.isEmpty()) {
                field.setValue(selected.iterator().next());
            }
            if (container != null) {
                DataContext dataContext = UiControllerUtils.getScreenData(origin).getDataContext();
                for (E entity : selected) {
                    if (!container.containsItem(entity.getId())) {
                        container.getMutableItems().add(dataContext != null ? dataContext.merge(entity) : entity);
                    }
                }
            }
        }
    }

    /** Builds a lookup screen. */
    public class LookupBuilder<E extends Entity> extends AbstractLookupBuilder<E, LookupBuilder<E>> {
        LookupBuilder(Class<E> entityClass, FrameOwner origin) {
            super(entityClass, origin);
        }
    }

    /** Builds a screen that is not an editor or lookup, of a given class or id. */
    public class ScreenBuilder extends AbstractBuilder<ScreenBuilder> {
        ScreenBuilder(FrameOwner origin) {
            super(origin);
        }

        @SuppressWarnings("unchecked")
        public <S extends Screen> S build() {
            if (screenId == null && screenClass == null) {
                throw new IllegalStateException("No screen id or class");
            }
            return (S) screens.create(screenId(screenId, screenClass, null, ""), openMode, options);
        }

        public <S extends Screen> S show() {
            S screen = build();
            screen.show();
            return screen;
        }
    }
}
