/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen.impl;

import com.telsaria.chile.core.datatypes.impl.EnumClass;
import com.telsaria.chile.core.model.Instance;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.Screens;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ActionsHolder;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ComponentContainer;
import com.telsaria.cuba.gui.components.DataGrid;
import com.telsaria.cuba.gui.components.DateField;
import com.telsaria.cuba.gui.components.Facet;
import com.telsaria.cuba.gui.components.FileUploadField;
import com.telsaria.cuba.gui.components.DatePicker;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.Image;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.components.TextInputField;
import com.telsaria.cuba.gui.components.data.value.ContainerValueSource;
import com.telsaria.cuba.gui.model.impl.InstanceContainerImpl;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.web.app.main.MainScreen;
import com.telsaria.cuba.web.gui.components.WebAbstractField;
import com.telsaria.cuba.web.gui.components.WebTimer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.springframework.core.ResolvableType;

/**
 * The headless client's console: opens the main window after login and runs the typed screen commands on
 * the screen on top (or the dialog on top of it), printing the screen after each:
 * <ul>
 * <li>{@code open SCREEN_ID}: opens the screen; an editor opens on a new entity;</li>
 * <li>{@code set ID VALUE}: the component's value as the user enters it (or a cell of a list, {@code LIST.ROW.COLUMN}:
 * the field the screen made in it, or the cell of an editable column), VALUE converted to the value's type
 * (text fields take it as typed text, a text area with {@code \n} for a new line; lookups and pickers the
 * option or entity whose instance name is VALUE;
 * an upload field the file at the path VALUE; "null" empties the field);</li>
 * <li>{@code click ID}: a button, a window action, a list's action ({@code table.action}), an image, an
 * action of the open dialog, a button without an id by its caption, or a button or image a list made in a
 * cell, else the cell itself ({@code LIST.ROW.COLUMN});</li>
 * <li>{@code select LIST ROW}: selects the row (1 is the first; "1,3" several; 0 none).</li>
 * </ul>
 * A screen prints as its caption, the main menu (main window), its window actions, and each component by id
 * with its kind, caption, value and state; lists with their columns and numbered rows (the selected ones
 * marked *); then what was recorded since the last command: notifications and dialogs.
 */
@org.springframework.stereotype.Component(ScreenConsole.NAME)
public class ScreenConsole {
    public static final String NAME = "cuba_ScreenConsole";
    private static final Pattern CELL = Pattern.compile("(\\w+)\\.(\\d+)\\.([\\w.]+)");

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Inject
    private Screens screens;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private WindowConfig windowConfig;
    @Inject
    private HeadlessUi headlessUi;
    @Inject
    private Metadata metadata;
    @Inject
    private DataManager dataManager;

    /** Opens the main window, the screen named as main by the web settings. */
    public Screen openMainWindow() {
        Screen main = screens.create(windowConfig.getMainScreenId(), OpenMode.ROOT);
        main.show();
        return main;
    }

    /** Opens the screen; an editor gets a new entity of its edited type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Screen open(String screenId) {
        WindowConfig.WindowInfo info = windowConfig.getWindowInfo(screenId);
        Class<?> controllerClass = info.getControllerClass();
        Screen screen;
        if (StandardEditor.class.isAssignableFrom(controllerClass)) {
            Class entityClass = ResolvableType.forClass(controllerClass).as(StandardEditor.class).getGeneric(0).resolve();
            ScreenBuilders.EditorBuilder builder = screenBuilders.editor(entityClass, active());
            builder.withScreenId(screenId);
            builder.newEntity();
            screen = builder.build();
        } else {
            screen = screens.create(screenId, OpenMode.NEW_TAB);
        }
        screen.show();
        return screen;
    }

    /** Ticks the running timers of the opened screens whose delay has passed. */
    public void tickTimers() {
        for (Screen screen : new ArrayList<>(screens.getOpenedScreens())) {
            for (Facet facet : new ArrayList<>(screen.getWindow().getFacets())) {
                if (facet instanceof WebTimer) {
                    ((WebTimer) facet).tickIfDue();
                }
            }
        }
    }

    /** The screen on top. */
    public Screen active() {
        Screen screen = screens.getActiveScreen();
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    /** Sets the component's value from the text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void set(String id, String text) {
        checkNoDialog();
        Matcher cell = CELL.matcher(id);
        Component component;
        if (cell.matches() && component(cell.group(1)) instanceof Table) {
            Table<Entity> table = (Table<Entity>) component(cell.group(1));
            Entity item = cellItem(table, cell);
            Object generated = table.getCellValue(item, cell.group(3));
            // A field the screen made in the cell takes the value as the user chooses it there.
            if (!(generated instanceof HasValue)) {
                setCell(table, item, cell.group(3), text);
                return;
            }
            component = (Component) generated;
        } else {
            component = component(id);
        }
        if (!(component instanceof HasValue)) {
            throw new IllegalArgumentException(id + " has no value");
        }
        if (component instanceof TextInputField) {
            // In a text area, a typed \n starts a new line.
            String typed = component instanceof TextArea ? text.replace("\\n", "\n") : text;
            ((TextInputField) component).enterText("null".equals(text) ? "" : typed);
            return;
        }
        if (component instanceof FileUploadField) {
            Path file = Paths.get(text);
            try {
                ((FileUploadField) component).upload(file.getFileName().toString(), Files.readAllBytes(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return;
        }
        Object value = "null".equals(text) ? null : convert(component, text);
        if (component instanceof WebAbstractField) {
            ((WebAbstractField) component).setValueByUser(value);
        } else {
            ((HasValue) component).setValue(value);
        }
    }

    /** Clicks a button, performs an action, or chooses an action of the open dialog. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void click(String id) {
        HeadlessUi.OpenDialog dialog = headlessUi.getTopDialog();
        if (dialog != null) {
            headlessUi.choose(dialog, id);
            return;
        }
        Object target = null;
        Frame frame = null;
        for (Frame candidate : frames(active().getWindow())) {
            target = ControllerWiring.findInFrame(candidate, id);
            if (target != null) {
                frame = candidate;
                break;
            }
        }
        // A button the screen made without an id is clicked by its caption.
        for (Frame candidate : target == null ? frames(active().getWindow()) : new ArrayList<Frame>()) {
            for (Component component : candidate.getComponents()) {
                if (component instanceof Button && component.getId() == null && id.equals(((Button) component).getCaption())) {
                    target = component;
                }
            }
        }
        Matcher cell = CELL.matcher(id);
        if (target == null && cell.matches() && component(cell.group(1)) instanceof Table) {
            // A component a list made in a cell: LIST.ROW.COLUMN.
            Table<Entity> table = (Table<Entity>) component(cell.group(1));
            Entity item = cellItem(table, cell);
            target = table.getCellValue(item, cell.group(3));
            if (!(target instanceof Button) && !(target instanceof Image)) {
                // Otherwise a click on the cell, which the screen may listen to.
                table.clickCell(item, cell.group(3));
                return;
            }
        }
        if (target instanceof Button) {
            ((Button) target).click();
        } else if (target instanceof Image) {
            ((Image) target).click();
        } else if (target instanceof Action) {
            Action action = (Action) target;
            if (!action.isEnabled() || !action.isVisible()) {
                throw new IllegalStateException("The action " + id + " is " + (action.isVisible() ? "disabled" : "hidden"));
            }
            int dot = id.lastIndexOf('.');
            Component holder = dot > 0 && frame.getAction(id) == null ? frame.getComponent(id.substring(0, dot)) : frame;
            action.actionPerform(holder);
        } else {
            throw new IllegalArgumentException("No button or action " + id);
        }
    }

    /** Selects rows of a list, by their numbers in the print (1 is the first, 0 none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void select(String id, String rows) {
        checkNoDialog();
        Component component = component(id);
        if (!(component instanceof ListComponent)) {
            throw new IllegalArgumentException(id + " is not a list");
        }
        ListComponent list = (ListComponent) component;
        List<Object> items = new ArrayList<>(list.getItems());
        List<Object> selected = new ArrayList<>();
        for (String row : rows.split(",")) {
            int number = Integer.parseInt(row.trim());
            if (number == 0) {
                continue;
            }
            if (number < 1 || number > items.size()) {
                throw new IllegalArgumentException(id + " has no row " + number + "; it has " + items.size());
            }
            selected.add(items.get(number - 1));
        }
        if (selected.size() == 1) {
            list.setSelected((Entity) selected.get(0));
        } else if (selected.isEmpty()) {
            list.setSelected((Entity) null);
        } else {
            list.setSelected(selected);
        }
    }

    private void checkNoDialog() {
        HeadlessUi.OpenDialog dialog = headlessUi.getTopDialog();
        if (dialog != null) {
            throw new IllegalStateException("A dialog is open; click one of its actions: " + dialog.getActionIds());
        }
    }

    /** The component of this id in the screen on top, inside its fragments too; fails when there is none. */
    public Component component(String id) {
        for (Frame frame : frames(active().getWindow())) {
            Component component = frame.getComponent(id);
            if (component != null) {
                return component;
            }
        }
        throw new IllegalArgumentException("No component " + id + " in " + active().getId());
    }

    /** The window and the fragments inside it, nested ones too. */
    private static List<Frame> frames(Frame window) {
        List<Frame> result = new ArrayList<>();
        result.add(window);
        for (Component component : window.getComponents()) {
            if (component instanceof Frame) {
                result.addAll(frames((Frame) component));
            }
        }
        return result;
    }

    /** The item of the row that a LIST.ROW.COLUMN names (1 is the first). */
    private static Entity cellItem(Table<Entity> table, Matcher cell) {
        return new ArrayList<>(table.getItems()).get(Integer.parseInt(cell.group(2)) - 1);
    }

    /** Types a value into a cell of an editable column of an editable table, as its inline field does. */
    private void setCell(Table<Entity> table, Entity item, String columnId, String text) {
        Table.Column<Entity> column = table.getColumn(columnId);
        if (!table.isEditable() || column == null || !column.isEditable()) {
            throw new IllegalStateException("The column " + columnId + " of " + table.getId() + " is not editable");
        }
        String getter = "get" + Character.toUpperCase(columnId.charAt(0)) + columnId.substring(1);
        try {
            Object value = "null".equals(text) ? null : convert(item.getClass().getMethod(getter).getReturnType(), text);
            ((InstanceContainerImpl<Entity>) table.getItemsContainer()).setItemValue(item, columnId, value);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No attribute " + columnId + " in " + item.getClass().getName());
        }
    }

    /** The value for the component from the typed text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Object convert(Component component, String text) {
        if (component instanceof LookupField) {
            LookupField lookup = (LookupField) component;
            List<String> captions = new ArrayList<>();
            for (Object option : lookup.getOptions()) {
                String caption = lookup.getOptionCaption(option);
                if (text.equalsIgnoreCase(caption) || text.equalsIgnoreCase(String.valueOf(option))) {
                    return option;
                }
                captions.add(caption);
            }
            throw new IllegalArgumentException("No option " + text + " in " + component.getId() + "; the options are " + captions);
        }
        if (component instanceof SuggestionPickerField) {
            List<Object> suggestions = ((SuggestionPickerField) component).getSuggestions(text);
            Object match = byInstanceName(suggestions, text);
            if (match == null && suggestions.size() == 1) {
                match = suggestions.get(0);
            }
            if (match == null) {
                throw new IllegalArgumentException("No single suggestion for " + text + " in " + component.getId() + ": " + names(suggestions));
            }
            return match;
        }
        Class<?> type = valueType(component);
        if (component instanceof PickerField || (type != null && Entity.class.isAssignableFrom(type))) {
            if (type == null) {
                throw new IllegalStateException("The entity type of " + component.getId() + " is not known");
            }
            LoadContext context = LoadContext.create((Class) type).setQuery(
                    LoadContext.createQuery("select e from " + metadata.getClassNN(type).getName() + " e"));
            List<Object> entities = dataManager.loadList(context);
            Object match = byInstanceName(entities, text);
            if (match == null) {
                throw new IllegalArgumentException("No " + metadata.getClassNN(type).getName() + " named " + text);
            }
            return match;
        }
        return convert(type == null ? String.class : type, text);
    }

    private static Object byInstanceName(Collection<?> candidates, String name) {
        for (Object candidate : candidates) {
            if (candidate instanceof Instance && name.equalsIgnoreCase(((Instance) candidate).getInstanceName())) {
                return candidate;
            }
        }
        return null;
    }

    private static List<String> names(Collection<?> items) {
        List<String> result = new ArrayList<>();
        items.forEach(item -> result.add(format(item)));
        return result;
    }

    /** The type of the component's value: the bound property's, the layout's datatype, or the component's own. */
    private static Class<?> valueType(Component component) {
        ContainerValueSource<?, ?> source = ((HasValue<?>) component).getValueSource();
        if (source != null && source.getType() != null) {
            return source.getType();
        }
        ComponentMeta meta = ComponentMeta.of(component);
        if (meta != null && meta.getEntityClass() != null) {
            return meta.getEntityClass();
        }
        if (meta != null && meta.getDatatype() != null) {
            return ComponentMeta.datatypeClass(meta.getDatatype());
        }
        if (component instanceof CheckBox) {
            return Boolean.class;
        }
        if (component instanceof DateField || component instanceof DatePicker) {
            return Date.class;
        }
        return String.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Boolean.class || type == boolean.class) {
            return "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
        }
        if (type == UUID.class) {
            return UUID.fromString(text);
        }
        if (type == LocalDate.class) {
            return LocalDate.parse(text);
        }
        if (type == LocalDateTime.class) {
            return text.length() <= 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text.replace(' ', 'T'));
        }
        if (type == LocalTime.class) {
            return LocalTime.parse(text);
        }
        if (Date.class.isAssignableFrom(type)) {
            try {
                return new SimpleDateFormat(text.length() <= 10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a date (yyyy-MM-dd [HH:mm]): " + text);
            }
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equalsIgnoreCase(text)
                        || (constant instanceof EnumClass && String.valueOf(((EnumClass) constant).getId()).equalsIgnoreCase(text))) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("No " + type.getSimpleName() + " " + text);
        }
        throw new IllegalArgumentException("Cannot set a value of type " + type.getName());
    }

    /** The screen on top as text, then the dialog on top of it and the lines recorded since the last print. */
    public String print() {
        StringBuilder out = new StringBuilder();
        Screen screen = screens.getActiveScreen();
        if (screen == null) {
            out.append("(no screen is open)\n");
        } else {
            print(screen, out);
        }
        List<String> lines = headlessUi.takeLines();
        HeadlessUi.OpenDialog dialog = headlessUi.getTopDialog();
        if (dialog != null && !lines.contains(dialog.toString())) {
            lines.add("open: " + dialog);
        }
        for (String line : lines) {
            out.append("! ").append(line).append('\n');
        }
        return out.toString();
    }

    private void print(Screen screen, StringBuilder out) {
        Frame window = screen.getWindow();
        out.append("== ").append(window.getCaption() != null ? window.getCaption() : "").append(" [").append(screen.getId())
                .append("] ").append(screen.getClass().getSimpleName()).append('\n');
        if (screen instanceof MainScreen) {
            out.append("menu:\n");
            for (WindowConfig.MenuItem item : ((MainScreen) screen).getMenu()) {
                printMenu(item, "  ", out);
            }
        }
        printActions(window, "", out);
        for (Component component : window.getOwnComponents()) {
            printComponent(component, "  ", out);
        }
    }

    private static void printMenu(WindowConfig.MenuItem item, String indent, StringBuilder out) {
        out.append(indent).append(item.getScreen() != null ? "- " : "+ ").append(item.getCaption());
        if (item.getScreen() != null) {
            out.append("  (open ").append(item.getScreen()).append(')');
        }
        out.append('\n');
        for (WindowConfig.MenuItem child : item.getChildren()) {
            printMenu(child, indent + "  ", out);
        }
    }

    private static void printActions(ActionsHolder holder, String indent, StringBuilder out) {
        List<String> shown = new ArrayList<>();
        for (Action action : holder.getActions()) {
            if (action.isVisible()) {
                shown.add(action.getId() + (action.getCaption() != null && !action.getCaption().equals(action.getId())
                        ? " \"" + action.getCaption() + "\"" : "") + (action.isEnabled() ? "" : " (disabled)"));
            }
        }
        if (!shown.isEmpty()) {
            out.append(indent).append("  actions: ").append(String.join(", ", shown)).append('\n');
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void printComponent(Component component, String indent, StringBuilder out) {
        out.append(indent).append(component.getId() != null ? component.getId() : "-").append(" [").append(kind(component)).append(']');
        if (component instanceof Component.HasCaption && ((Component.HasCaption) component).getCaption() != null
                && !(component instanceof Frame)) {
            out.append(" \"").append(((Component.HasCaption) component).getCaption()).append('"');
        }
        if (component instanceof Frame && ((Frame) component).getCaption() != null) {
            out.append(" \"").append(((Frame) component).getCaption()).append('"');
        }
        if (component instanceof HasValue && !(component instanceof ListComponent)) {
            out.append(" = ").append(format(((HasValue) component).getValue()));
        }
        if (component instanceof Button && ((Button) component).getAction() != null) {
            out.append(" -> ").append(((Button) component).getAction().getId());
        }
        if (!component.isVisible()) {
            out.append(" (hidden)\n");
            return;
        }
        if (!component.isEnabled()) {
            out.append(" (disabled)");
        } else if (component instanceof Component.Editable && !((Component.Editable) component).isEditable()
                && !(component instanceof ListComponent)) {
            out.append(" (read-only)");
        }
        out.append('\n');
        if (component instanceof ListComponent) {
            printList((ListComponent) component, indent + "  ", out);
        } else if (component instanceof ActionsHolder && !(component instanceof Frame)) {
            printActions((ActionsHolder) component, indent, out);
        }
        if (component instanceof ComponentContainer && !(component instanceof ListComponent)) {
            if (component instanceof Frame) {
                printActions((Frame) component, indent, out);
            }
            for (Component child : ((ComponentContainer) component).getOwnComponents()) {
                printComponent(child, indent + "  ", out);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void printList(ListComponent list, String indent, StringBuilder out) {
        printActions(list, indent.substring(2), out);
        List<String> columnIds = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        if (list instanceof Table) {
            for (Object column : ((Table) list).getColumns()) {
                columnIds.add(((Table.Column) column).getId());
                captions.add(caption(((Table.Column) column).getCaption(), ((Table.Column) column).getId()));
            }
        } else if (list instanceof DataGrid) {
            for (Object column : ((DataGrid) list).getColumns()) {
                columnIds.add(((DataGrid.Column) column).getId());
                captions.add(caption(((DataGrid.Column) column).getCaption(), ((DataGrid.Column) column).getId()));
            }
        }
        Collection<Object> items = list.getItems();
        out.append(indent).append("columns: ").append(String.join(" | ", captions)).append("  (").append(items.size())
                .append(items.size() == 1 ? " row" : " rows").append(")\n");
        int number = 0;
        for (Object item : items) {
            number++;
            List<String> cells = new ArrayList<>();
            for (String columnId : columnIds) {
                Object value = list instanceof Table ? ((Table) list).getCellValue((Entity) item, columnId)
                        : ((DataGrid) list).getCellValue((Entity) item, columnId);
                cells.add(format(value));
            }
            out.append(indent).append(number).append(list.getSelected().contains(item) ? "* " : ". ")
                    .append(cells.isEmpty() ? format(item) : String.join(" | ", cells)).append('\n');
        }
    }

    private static String caption(String caption, String id) {
        return caption != null ? caption : id;
    }

    private static String kind(Component component) {
        ComponentMeta meta = ComponentMeta.of(component);
        if (meta != null) {
            return meta.getTag();
        }
        for (Class<?> type : component.getClass().getInterfaces()) {
            if (Component.class.isAssignableFrom(type)) {
                String name = type.getSimpleName();
                return Character.toLowerCase(name.charAt(0)) + name.substring(1);
            }
        }
        return component.getClass().getSimpleName();
    }

    /** A value as the print shows it. */
    static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Instance) {
            return ((Instance) value).getInstanceName();
        }
        if (value instanceof Label) {
            return format(((Label<?>) value).getValue());
        }
        if (value instanceof HasValue) {
            return format(((HasValue<?>) value).getValue());
        }
        if (value instanceof Component) {
            return "[" + kind((Component) value) + "]";
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value).replace(" 00:00", "");
        }
        if (value instanceof LocalDateTime) {
            return ((LocalDateTime) value).format(DATE_TIME);
        }
        if (value instanceof Collection) {
            return names((Collection<?>) value).toString();
        }
        return String.valueOf(value).replace("\n", " / ");
    }
}
