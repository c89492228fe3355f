/*
 * Static UI and data helpers shared by screens: looking up the Employee linked to a user,
 * formatting user names for history records, building link and star-toggle image components,
 * wiring asynchronous search into suggestion pickers, and attaching extensions to the underlying
 * Vaadin components. Framework beans are fetched once into static fields when the class is
 * initialized. They are reused by every call, including the search and click callbacks that run
 * later.
 */
package ru.elroro.ecm.eademo.web.utils;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.cuba.core.app.DataService;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.QueryUtils;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.Image;
import com.telsaria.cuba.gui.components.Link;
import com.telsaria.cuba.gui.components.RelativePathResource;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.security.entity.User;
import com.vaadin.ui.AbstractComponent;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EntityUserInfo;
import ru.elroro.ecm.eademo.extensions.autoresizer.AutoResizerExtension;
import ru.elroro.ecm.eademo.extensions.shortcutlistener.ShortcutListenerExtension;
import ru.elroro.ecm.eademo.service.EntityUserInfoService;

public class CommonUtils {

    private static Messages messages = AppBeans.get(Messages.class);

    private static DataManager dataManager = AppBeans.get(DataManager.class);

    private static final UiComponents uiComponents = AppBeans.get(UiComponents.class);

    private static final EntityUserInfoService entityUserInfoService = AppBeans.get(EntityUserInfoService.class);

    /**
     * Loads the Employee whose user reference has this user's id, using the department-info view
     * so that the returned entity holds the attributes that view fetches.
     */
    public static Employee getEmployeeByUser(User user) {
        LoadContext<Employee> lc = new LoadContext(Employee.class);
        lc.setQueryString("select e from eademo_Employee e where e.user.id=:userId")
                .setParameter("userId", user.getId());
        lc.setView("department-info");
        return AppBeans.get(DataService.class).load(lc);
    }

    /**
     * When a different substitute acted, the substituted user's caption comes first and the real
     * user follows in parentheses: substituted Bob and user Ann give "Bob (Ann)". A null or
     * identical substitute yields just the user's caption.
     */
    public static String getUserForHistoryRecord(User user, User substitutedUser) {
        if (substitutedUser != null && !substitutedUser.equals(user)) {
            return substitutedUser.getCaption() + " (" + user.getCaption() + ")";
        } else {
            return user.getCaption();
        }
    }

    public static Link createExternalLink(String url) {
        Link link = uiComponents.create(Link.class);
        // A null or empty url yields a disabled link with an empty caption. Otherwise the link
        // opens in a new browser tab with a localized caption.
        if (StringUtils.isEmpty(url)) {
            link.setCaption("");
            link.setEnabled(false);
        } else {
            link.setCaption(messages.getMainMessage("linkCaption"));
            link.setTarget("_blank");
            link.setUrl(url);
        }
        return link;
    }

    public static Image createImportantImage(StandardEntity entity) {
        // The user info is fetched once here and captured by the click listener, which updates it
        // on each toggle.
        EntityUserInfo userInfo = entityUserInfoService.retrieveUserInfoForEntity(entity);

        Image image = uiComponents.create("image");
        String imageStr = Boolean.TRUE.equals(userInfo.getImportant()) ? "star.png" : "star-empty.png";

        ((RelativePathResource) image.setSource(RelativePathResource.class)).setPath("VAADIN/images/" + imageStr)
                .setMimeType("image/png");

        image.setHeight("20px");
        image.setWidth("20px");
        image.setScaleMode(Image.ScaleMode.FILL);

        image.setStyleName("cursor-pointer");

        image.addClickListener(clickEvent -> {
            RelativePathResource source = (RelativePathResource) image.getSource();
            // The current state is read from the image path rather than from userInfo, so the path
            // must end in empty.png exactly when the entity is not marked important; a null flag
            // starts as the empty star.
            if (source.getPath().endsWith("empty.png")) {
                userInfo.setImportant(true);

                // The change is saved through the service by entity id before the icon is swapped.
                entityUserInfoService.setImportant(true, userInfo.getEntityId());

                source.setPath("VAADIN/images/star.png");
            } else {
                userInfo.setImportant(false);

                entityUserInfoService.setImportant(false, userInfo.getEntityId());

                source.setPath("VAADIN/images/star-empty.png");
            }
        });
        return image;
    }

    public static void getSearch(SuggestionPickerField field, int delay, MetaClass cls) {
        // The query is built from the meta class name and expects the entity to have a name
        // attribute.
        final String query = "select e from " + cls.getName() + " e where e.name like :name";
        field.setAsyncSearchDelayMs(delay);
        field.setSearchExecutor((searchString, searchParams) -> {
            String pattern = QueryUtils.escapeForLike(searchString);
            // The user's input is escaped for LIKE, wrapped in % for a contains match and prefixed
            // with (?i) for case-insensitive matching, so typing ab binds (?i)%ab%.
            LoadContext.Query lcQuery = LoadContext.createQuery(query).setParameter("name", "(?i)%" + pattern + "%");
            return dataManager.loadList(LoadContext.create(cls.getJavaClass()).setQuery(lcQuery));
        });
    }

    public static void getSearch(SuggestionPickerField field, int delay, MetaClass cls, String query, Set<String> params) {
        field.setAsyncSearchDelayMs(delay);
        field.setSearchExecutor((searchString, searchParams) -> {
            String pattern = QueryUtils.escapeForLike(searchString);
            LoadContext.Query lcQuery = LoadContext.createQuery(query);
            // The same pattern is bound to every parameter named in params, so one query can match
            // the text in several attributes.
            for (String param : params) {
                lcQuery.setParameter(param, "(?i)%" + pattern + "%");
            }
            return dataManager.loadList(LoadContext.create(cls.getJavaClass()).setQuery(lcQuery));
        });
    }

    public static void getSearch(SuggestionPickerField field, int delay, MetaClass cls, String query, Set<String> srhParams, Map<String, Object> queryParams) {
        field.setAsyncSearchDelayMs(delay);
        field.setSearchExecutor((searchString, searchParams) -> {
            String pattern = QueryUtils.escapeForLike(searchString);
            LoadContext.Query lcQuery = LoadContext.createQuery(query);
            for (String param : srhParams) {
                lcQuery.setParameter(param, "(?i)%" + pattern + "%");
            }
            // Fixed parameters from queryParams are bound on each search, after the search-pattern
            // parameters.
            lcQuery.setParameters(queryParams);
            return dataManager.loadList(LoadContext.create(cls.getJavaClass()).setQuery(lcQuery));
        });
    }

    public static void initShortcutListener(Component component, StandardEditor editor) {
        // The extension is attached to the Vaadin component underneath the framework wrapper; the
        // created object is not kept.
        AbstractComponent abstractComponent = (AbstractComponent) component.unwrap(AbstractComponent.class);
        new ShortcutListenerExtension(abstractComponent, editor);
    }

    public static <T> Stream<T> collectionAsStream(Collection<T> collection) {
        // Lets callers stream a collection that may be null: null gives an empty stream.
        return collection == null ? Stream.empty() : collection.stream();
    }

    public static void initAutoResizer(TextArea component) {
        // Uses the same unwrapping as initShortcutListener to attach the auto-resize extension to
        // the text area's Vaadin component.
        AbstractComponent abstractComponent = (AbstractComponent) component.unwrap(AbstractComponent.class);
        new AutoResizerExtension(abstractComponent);
    }
}
