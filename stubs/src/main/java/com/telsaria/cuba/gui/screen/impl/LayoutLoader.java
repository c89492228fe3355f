/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen.impl;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.Actions;
import com.telsaria.cuba.gui.Fragments;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ActionsHolder;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ComponentContainer;
import com.telsaria.cuba.gui.components.DataGrid;
import com.telsaria.cuba.gui.components.Facet;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.components.GroupBoxLayout;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.HtmlBoxLayout;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.TabSheet;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.Timer;
import com.telsaria.cuba.gui.components.TreeTable;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.components.actions.ItemTrackingAction;
import com.telsaria.cuba.gui.components.data.value.ContainerValueSource;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.DataLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.model.impl.CollectionContainerImpl;
import com.telsaria.cuba.gui.model.impl.CollectionLoaderImpl;
import com.telsaria.cuba.gui.model.impl.CollectionPropertyContainerImpl;
import com.telsaria.cuba.gui.model.impl.InstanceContainerImpl;
import com.telsaria.cuba.gui.model.impl.InstanceLoaderImpl;
import com.telsaria.cuba.gui.model.impl.KeyValueCollectionContainerImpl;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.ScreenData;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.security.global.UserSession;
import com.telsaria.cuba.web.gui.components.WebAbstractTextField;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.ClassUtils;

/**
 * Reads a screen's layout XML into its window (or a fragment's into its fragment): data containers and
 * loaders, facets, actions and components. The format:
 * <pre>
 * &lt;window caption="msg://caption"&gt;            (a fragment's root is &lt;fragment&gt;)
 *   &lt;data readOnly="true"&gt;                     (readOnly: loaded entities are not tracked by the data context)
 *     &lt;instance id="taxDc" class="ru.elroro.ecm.eademo.entity.Tax" view="_local"&gt;
 *       &lt;loader id="taxDl"/&gt;                     (an editor's loader: loads the edited entity by its id)
 *       &lt;collection id="linesDc" property="lines"/&gt;   (the collection a property of the item holds)
 *     &lt;/instance&gt;
 *     &lt;collection id="taxesDc" class="ru.elroro.ecm.eademo.entity.Tax" view="_local"&gt;
 *       &lt;loader id="taxesDl" maxResults="5"&gt;
 *         &lt;query&gt;&lt;![CDATA[select e from eademo_Tax e where e.code = :code order by e.name]]&gt;&lt;/query&gt;
 *       &lt;/loader&gt;
 *     &lt;/collection&gt;
 *     &lt;keyValueCollection id="optionsDc"/&gt;
 *   &lt;/data&gt;
 *   &lt;facets&gt;&lt;timer id="timer" delay="1000" repeating="true" autostart="false"/&gt;&lt;/facets&gt;
 *   &lt;actions&gt;&lt;action id="refresh" caption="Refresh" invoke="refresh"/&gt;&lt;/actions&gt;
 *   &lt;layout&gt;
 *     components, nested in containers
 *   &lt;/layout&gt;
 * &lt;/window&gt;
 * </pre>
 * Query parameters are set by the controller ({@code loader.setParameter}); a parameter
 * {@code :session$name} takes the session attribute of that name ({@code session$userId}: the current or
 * substituted user's id). Components are the tags of UiComponents: textField, textArea, resizableTextArea,
 * dateField, datePicker, checkBox, lookupField, pickerField, lookupPickerField, suggestionPickerField,
 * label, button, linkButton, link, image, table, groupTable, treeTable, dataGrid, form, hbox, vbox,
 * groupBox, scrollBox, split, tabSheet (children {@code <tab id caption>}), htmlBox, upload,
 * sourceCodeEditor, buttonsPanel, and {@code <fragment id screen="eademo_X"/>} for a screen fragment, whose
 * {@code <properties><property name="doc" ref="docDc"/></properties>} (ref: a data container; or value: a
 * text) go to its setters.
 * Their attributes:
 * <ul>
 * <li>all: id, caption and description (a text, {@code msg://key} from the controller's package pack,
 * {@code mainMsg://key}), visible, enabled, width, height, stylename;</li>
 * <li>fields: {@code dataContainer} and {@code property} (a path like a.b) bind the value; editable,
 * required, datatype (string, int, long, double, decimal, boolean, date, dateTime, localDate,
 * localDateTime: the value type of an unbound field); pickers: {@code metaClass} (entity name) when
 * unbound; lookupField and pickers: {@code optionsContainer}, {@code optionsEnum} (enum class);</li>
 * <li>form: {@code dataContainer} for its fields, which may sit in {@code <column>} elements; a field
 * without id takes {@code <property>Field};</li>
 * <li>label: value; button, linkButton: {@code action} ("table.create", or a window action such as
 * windowCommitAndClose, lookupSelectAction), {@code invoke} (a public method of the controller), icon;</li>
 * <li>table, groupTable, treeTable, dataGrid: {@code dataContainer}, multiselect, hierarchyProperty
 * (treeTable), editable, {@code <columns><column id="name" caption="..."/>} (id is the property path; editable="true"
 * in an editable table: its cells take typed values), {@code <actions>}
 * with {@code <action id="create" type="create"/>} (the standard actions by type: create, edit, remove,
 * refresh, add, exclude, view, excel, and the application's action types) or {@code <action id="x"
 * caption="..." trackSelection="true"/>} for an action the controller handles, and a
 * {@code <buttonsPanel>} shown above the list;</li>
 * <li>pickers: {@code <actions><action id="lookup" type="picker_lookup"/><action id="clear"
 * type="picker_clear"/></actions>}: lookup opens the lookup screen of the field's entity, clear empties the
 * field (unless the controller subscribes to the action).</li>
 * </ul>
 */
@org.springframework.stereotype.Component(LayoutLoader.NAME)
public class LayoutLoader {
    public static final String NAME = "cuba_LayoutLoader";

    private static final Pattern SESSION_PARAMETER = Pattern.compile(":session\\$(\\w+)");

    @Inject
    private UiComponents uiComponents;
    @Inject
    private Actions actions;
    @Inject
    private Messages messages;
    @Inject
    private Metadata metadata;
    @Inject
    private UserSessionSource userSessionSource;
    @Inject
    private Fragments fragments;

    /**
     * Reads the layout into the frame and the screen data. What needs the controller's init (buttons' window
     * actions) goes to postInit, run after InitEvent.
     */
    public void load(String path, FrameOwner owner, Frame frame, ScreenData data, List<Runnable> postInit) {
        Element root = read(path).getRootElement();
        Context context = new Context(owner, frame, data, postInit);
        String caption = root.attributeValue("caption");
        if (caption != null) {
            frame.setCaption(context.text(caption));
        }
        Element dataElement = root.element("data");
        if (dataElement != null) {
            boolean readOnly = Boolean.parseBoolean(dataElement.attributeValue("readOnly"));
            for (Element element : dataElement.elements()) {
                loadContainer(context, element, null, readOnly);
            }
        }
        Element facets = root.element("facets");
        if (facets != null) {
            for (Element element : facets.elements()) {
                frame.addFacet(loadFacet(element));
            }
        }
        Element actionsElement = root.element("actions");
        if (actionsElement != null) {
            for (Element element : actionsElement.elements("action")) {
                frame.addAction(loadAction(context, element));
            }
        }
        Element layout = root.element("layout");
        if (layout != null) {
            applyCommon(context, frame, layout);
            for (Element element : layout.elements()) {
                loadComponent(context, element, frame, null);
            }
        }
    }

    private static Document read(String path) {
        try (InputStream in = LayoutLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("No layout " + path);
            }
            return new SAXReader().read(in);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the layout " + path, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadContainer(Context context, Element element, InstanceContainer<?> master, boolean readOnly) {
        String id = element.attributeValue("id");
        String property = element.attributeValue("property");
        Class entityClass = element.attributeValue("class") != null ? resolveClass(element.attributeValue("class"))
                : master != null ? elementType(master.getEntityMetaClass().getJavaClass(), property) : null;
        InstanceContainer container;
        switch (element.getName()) {
            case "collection":
                container = master != null ? new CollectionPropertyContainerImpl(entityClass, master, property)
                        : new CollectionContainerImpl(entityClass);
                break;
            case "instance":
                if (master != null) {
                    throw new IllegalStateException("A nested instance container is not supported: " + id);
                }
                container = new InstanceContainerImpl(entityClass);
                break;
            case "keyValueCollection":
                container = new KeyValueCollectionContainerImpl();
                break;
            default:
                throw new IllegalStateException("Unknown data element " + element.getName());
        }
        context.data.registerContainer(id, container);
        Element loaderElement = element.element("loader");
        if (loaderElement != null) {
            DataLoader loader;
            if (container instanceof CollectionContainer) {
                CollectionLoaderImpl collectionLoader = new CollectionLoaderImpl();
                collectionLoader.setContainer((CollectionContainer) container);
                if (loaderElement.attributeValue("maxResults") != null) {
                    collectionLoader.setMaxResults(Integer.parseInt(loaderElement.attributeValue("maxResults")));
                }
                if (loaderElement.attributeValue("firstResult") != null) {
                    collectionLoader.setFirstResult(Integer.parseInt(loaderElement.attributeValue("firstResult")));
                }
                loader = collectionLoader;
            } else {
                InstanceLoaderImpl instanceLoader = new InstanceLoaderImpl();
                instanceLoader.setContainer(container);
                loader = instanceLoader;
            }
            String query = loaderElement.elementTextTrim("query");
            if (query != null && !query.isEmpty()) {
                loader.setQuery(query);
                setSessionParameters(loader, query);
            }
            loader.setView(element.attributeValue("view"));
            if (!readOnly) {
                loader.setDataContext(context.data.getDataContext());
            }
            context.data.registerLoader(loaderElement.attributeValue("id"), loader, container);
        }
        for (Element nested : element.elements()) {
            if ("collection".equals(nested.getName()) || "instance".equals(nested.getName())) {
                loadContainer(context, nested, container, readOnly);
            }
        }
    }

    /** Sets each {@code :session$name} parameter of the query from the session. */
    private void setSessionParameters(DataLoader loader, String query) {
        Matcher matcher = SESSION_PARAMETER.matcher(query);
        UserSession session = userSessionSource.getUserSession();
        while (matcher.find()) {
            String name = matcher.group(1);
            Object value = session.getAttribute(name);
            if (value == null && "userId".equals(name)) {
                value = session.getCurrentOrSubstitutedUser().getId();
            }
            if (value == null && "userLogin".equals(name)) {
                value = session.getCurrentOrSubstitutedUser().getLogin();
            }
            loader.setParameter("session$" + name, value);
        }
    }

    /** The element type of a collection property of the class. */
    private static Class<?> elementType(Class<?> type, String property) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Type generic = current.getDeclaredField(property).getGenericType();
                if (generic instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
                }
                throw new IllegalStateException("The property " + property + " of " + type.getName() + " is not a collection");
            } catch (NoSuchFieldException e) {
                // declared by a superclass
            }
        }
        throw new IllegalStateException("No property " + property + " in " + type.getName());
    }

    private Facet loadFacet(Element element) {
        if (!"timer".equals(element.getName())) {
            throw new IllegalStateException("Unknown facet " + element.getName());
        }
        Timer timer = (Timer) uiComponents.create("timer");
        timer.setId(element.attributeValue("id"));
        if (element.attributeValue("delay") != null) {
            timer.setDelay(Integer.parseInt(element.attributeValue("delay")));
        }
        timer.setRepeating(Boolean.parseBoolean(element.attributeValue("repeating")));
        if (Boolean.parseBoolean(element.attributeValue("autostart"))) {
            timer.start();
        }
        return timer;
    }

    /** An action of the window or of a component: standard by type, or a plain one. */
    private Action loadAction(Context context, Element element) {
        String id = element.attributeValue("id");
        String type = element.attributeValue("type");
        Action action;
        if (type != null) {
            action = actions.create(type, id);
        } else if (Boolean.parseBoolean(element.attributeValue("trackSelection"))) {
            action = new ItemTrackingAction(id);
        } else {
            action = new BaseAction(id);
        }
        if (element.attributeValue("caption") != null) {
            action.setCaption(context.text(element.attributeValue("caption")));
        } else if (action.getCaption() == null) {
            action.setCaption(id);
        }
        if (element.attributeValue("description") != null) {
            action.setDescription(context.text(element.attributeValue("description")));
        }
        if (element.attributeValue("icon") != null) {
            action.setIcon(element.attributeValue("icon"));
        }
        if (element.attributeValue("enable") != null) {
            action.setEnabled(Boolean.parseBoolean(element.attributeValue("enable")));
        }
        if (element.attributeValue("visible") != null) {
            action.setVisible(Boolean.parseBoolean(element.attributeValue("visible")));
        }
        String invoke = element.attributeValue("invoke");
        if (invoke != null && action instanceof BaseAction) {
            ((BaseAction) action).addActionPerformedListener(e -> context.invoke(invoke));
        }
        return action;
    }

    /**
     * Makes the component of the element, sets it up and adds it to the parent. The data container of an
     * enclosing form is the default one of its fields.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadComponent(Context context, Element element, ComponentContainer parent, String formContainer) {
        String tag = element.getName();
        if ("column".equals(tag)) {
            for (Element child : element.elements()) {
                loadComponent(context, child, parent, formContainer);
            }
            return;
        }
        if ("fragment".equals(tag)) {
            ScreenFragment fragment = fragments.create(context.owner, element.attributeValue("screen"));
            Element properties = element.element("properties");
            for (Element property : properties == null ? List.<Element>of() : properties.elements("property")) {
                String ref = property.attributeValue("ref");
                setProperty(fragment, property.attributeValue("name"),
                        ref != null ? context.data.getContainer(ref) : property.attributeValue("value"));
            }
            Component component = fragment.getFragment();
            if (element.attributeValue("id") != null) {
                component.setId(element.attributeValue("id"));
            }
            ComponentMeta.register(component, tag);
            applyCommon(context, component, element);
            parent.add(component);
            return;
        }
        Component component = uiComponents.create(tag);
        ComponentMeta meta = ComponentMeta.register(component, tag);
        String containerId = element.attributeValue("dataContainer", formContainer);
        String property = element.attributeValue("property");
        String id = element.attributeValue("id");
        if (id == null && property != null) {
            id = property + "Field";
        }
        component.setId(id);
        if (element.attributeValue("datatype") != null) {
            meta.setDatatype(element.attributeValue("datatype"));
            if (component instanceof WebAbstractTextField) {
                ((WebAbstractTextField) component).setDatatype(ComponentMeta.datatypeClass(element.attributeValue("datatype")));
            }
        }
        if (element.attributeValue("metaClass") != null) {
            meta.setEntityClass(metadata.getClassNN(element.attributeValue("metaClass")).getJavaClass());
        }
        // The buttons panel of a list is shown above the list.
        Element buttonsPanel = element.element("buttonsPanel");
        if (component instanceof ListComponent && buttonsPanel != null) {
            loadComponent(context, buttonsPanel, parent, null);
        }
        parent.add(component);
        applyCommon(context, component, element);

        if (component instanceof Field && element.attributeValue("required") != null) {
            ((Field) component).setRequired(Boolean.parseBoolean(element.attributeValue("required")));
        }
        if (component instanceof Component.Editable && element.attributeValue("editable") != null) {
            ((Component.Editable) component).setEditable(Boolean.parseBoolean(element.attributeValue("editable")));
        }
        if (component instanceof Label && element.attributeValue("value") != null) {
            ((Label) component).setValue(context.text(element.attributeValue("value")));
        }
        if (component instanceof Label && element.attributeValue("htmlEnabled") != null) {
            ((Label) component).setHtmlEnabled(Boolean.parseBoolean(element.attributeValue("htmlEnabled")));
        }
        if (component instanceof HtmlBoxLayout && element.attributeValue("template") != null) {
            ((HtmlBoxLayout) component).setTemplateName(element.attributeValue("template"));
        }
        if (component instanceof Component.HasIcon && element.attributeValue("icon") != null) {
            ((Component.HasIcon) component).setIcon(element.attributeValue("icon"));
        }
        if (component instanceof HasValue && !(component instanceof ListComponent) && containerId != null && property != null) {
            InstanceContainer container = context.data.getContainer(containerId);
            ((HasValue) component).setValueSource(new ContainerValueSource(container, property));
            if (component instanceof PickerField && meta.getEntityClass() == null) {
                meta.setEntityClass(((HasValue) component).getValueSource().getType());
            }
        }
        if (element.attributeValue("optionsContainer") != null) {
            CollectionContainer options = context.data.getContainer(element.attributeValue("optionsContainer"));
            if (component instanceof LookupField) {
                ((LookupField) component).setOptionsContainer(options);
            } else if (component instanceof SuggestionPickerField) {
                ((SuggestionPickerField) component).setOptionsContainer(options);
            }
        }
        if (component instanceof LookupField && element.attributeValue("optionsEnum") != null) {
            ((LookupField) component).setOptionsEnum(resolveClass(element.attributeValue("optionsEnum")));
        }
        if (component instanceof Button) {
            String action = element.attributeValue("action");
            if (action != null) {
                Button button = (Button) component;
                context.postInit.add(() -> button.setAction(context.findAction(action)));
            }
            String invoke = element.attributeValue("invoke");
            if (invoke != null) {
                ((Button) component).addClickListener(e -> context.invoke(invoke));
            }
        }
        if (component instanceof ListComponent) {
            loadList(context, element, (ListComponent) component, meta);
        }
        if (component instanceof PickerField || component instanceof Table || component instanceof DataGrid) {
            Element actionsElement = element.element("actions");
            if (actionsElement != null) {
                for (Element actionElement : actionsElement.elements("action")) {
                    ((ActionsHolder) component).addAction(loadAction(context, actionElement));
                }
            }
        }
        if (component instanceof TabSheet) {
            for (Element tab : element.elements("tab")) {
                Component content = uiComponents.create("vbox");
                content.setId(tab.attributeValue("id") + "Content");
                for (Element child : tab.elements()) {
                    loadComponent(context, child, (ComponentContainer) content, null);
                }
                TabSheet.Tab added = ((TabSheet) component).addTab(tab.attributeValue("id"), content);
                if (tab.attributeValue("caption") != null) {
                    added.setCaption(context.text(tab.attributeValue("caption")));
                }
            }
        } else if (component instanceof ComponentContainer && !(component instanceof ListComponent)) {
            String childContainer = "form".equals(tag) ? element.attributeValue("dataContainer") : null;
            for (Element child : element.elements()) {
                loadComponent(context, child, (ComponentContainer) component, childContainer);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadList(Context context, Element element, ListComponent list, ComponentMeta meta) {
        String containerId = element.attributeValue("dataContainer");
        if (containerId != null) {
            CollectionContainer container = context.data.getContainer(containerId);
            list.setItemsContainer(container);
            meta.setEntityClass(container.getEntityMetaClass().getJavaClass());
        }
        if (element.attributeValue("multiselect") != null) {
            list.setMultiSelect(Boolean.parseBoolean(element.attributeValue("multiselect")));
        }
        if (list instanceof TreeTable && element.attributeValue("hierarchyProperty") != null) {
            ((TreeTable) list).setHierarchyProperty(element.attributeValue("hierarchyProperty"));
        }
        Element columns = element.element("columns");
        if (columns != null) {
            for (Element column : columns.elements("column")) {
                String columnId = column.attributeValue("id", column.attributeValue("property"));
                String caption = column.attributeValue("caption") != null ? context.text(column.attributeValue("caption")) : null;
                if (list instanceof Table) {
                    Table.Column added = ((Table) list).addColumn(columnId);
                    if (caption != null) {
                        added.setCaption(caption);
                    }
                    added.setEditable(Boolean.parseBoolean(column.attributeValue("editable")));
                } else if (list instanceof DataGrid) {
                    DataGrid.Column added = ((DataGrid) list).addColumn(columnId, column.attributeValue("property", columnId));
                    if (caption != null) {
                        added.setCaption(caption);
                    }
                }
            }
        }
    }

    private void applyCommon(Context context, Component component, Element element) {
        if (component instanceof Component.HasCaption) {
            if (element.attributeValue("caption") != null) {
                ((Component.HasCaption) component).setCaption(context.text(element.attributeValue("caption")));
            }
            if (element.attributeValue("description") != null) {
                ((Component.HasCaption) component).setDescription(context.text(element.attributeValue("description")));
            }
        }
        if (element.attributeValue("visible") != null) {
            component.setVisible(Boolean.parseBoolean(element.attributeValue("visible")));
        }
        if (element.attributeValue("enable") != null || element.attributeValue("enabled") != null) {
            component.setEnabled(Boolean.parseBoolean(element.attributeValue("enable", element.attributeValue("enabled"))));
        }
        if (element.attributeValue("width") != null) {
            component.setWidth(element.attributeValue("width"));
        }
        if (element.attributeValue("height") != null) {
            component.setHeight(element.attributeValue("height"));
        }
        if (element.attributeValue("stylename") != null) {
            component.setStyleName(element.attributeValue("stylename"));
        }
        if (component instanceof GroupBoxLayout && element.attributeValue("collapsed") != null) {
            ((GroupBoxLayout) component).setExpanded(!Boolean.parseBoolean(element.attributeValue("collapsed")));
        }
    }

    private static Class<?> resolveClass(String name) {
        return ClassUtils.resolveClassName(name, LayoutLoader.class.getClassLoader());
    }

    /** The controller, frame and data being loaded, and the controller's message pack. */
    /** Hands a fragment's property to its setter: set + the name, with one parameter. */
    private void setProperty(ScreenFragment fragment, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : fragment.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                try {
                    method.invoke(fragment, value);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Can't set " + name + " of " + fragment.getClass().getName(), e);
                }
            }
        }
        throw new IllegalStateException("No property " + name + " in " + fragment.getClass().getName());
    }

    private class Context {
        final FrameOwner owner;
        final Frame frame;
        final ScreenData data;
        final List<Runnable> postInit;

        Context(FrameOwner owner, Frame frame, ScreenData data, List<Runnable> postInit) {
            this.owner = owner;
            this.frame = frame;
            this.data = data;
            this.postInit = postInit;
        }

        /** A caption: text, msg://key of the controller's package, or mainMsg://key. */
        String text(String value) {
            if (value.startsWith("msg://")) {
                return messages.getMessage(owner.getClass(), value.substring("msg://".length()));
            }
            if (value.startsWith("mainMsg://")) {
                return messages.getMainMessage(value.substring("mainMsg://".length()));
            }
            return value;
        }

        /** A window action, or a component's action by "component.action". */
        Action findAction(String path) {
            Action action = frame.getAction(path);
            int dot = path.lastIndexOf('.');
            if (action == null && dot > 0) {
                Component holder = frame.getComponent(path.substring(0, dot));
                if (holder instanceof ActionsHolder) {
                    action = ((ActionsHolder) holder).getAction(path.substring(dot + 1));
                }
            }
            if (action == null) {
                throw new IllegalStateException("No action " + path + " in " + owner.getClass().getName());
            }
            return action;
        }

        /** Calls the controller's public method of this name, with no arguments or with the frame owner's component. */
        void invoke(String methodName) {
            try {
                Method method = owner.getClass().getMethod(methodName);
                method.invoke(owner);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException("No method " + methodName + "() in " + owner.getClass().getName());
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getTargetException();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
