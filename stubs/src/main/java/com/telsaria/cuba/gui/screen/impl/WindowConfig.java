/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen.impl;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * The screens of the web client and its main menu. Screens are found by {@code @UiController} in the screen
 * packages (the stand-in's own package com.telsaria.cuba is always scanned) and in the screen registry files:
 * <pre>
 * &lt;screen-config&gt;
 *     &lt;screen id="settings" class="a.b.SettingsScreen" template="a/b/settings-screen.xml"/&gt;
 * &lt;/screen-config&gt;
 * </pre>
 * A registry entry wins over a scanned screen of the same id. The menu files list menus and items:
 * <pre>
 * &lt;menu-config&gt;
 *     &lt;menu id="documents" caption="Documents"&gt;
 *         &lt;item screen="eademo_Tax.browse" caption="Taxes"/&gt;
 *     &lt;/menu&gt;
 * &lt;/menu-config&gt;
 * </pre>
 * A caption may be {@code mainMsg://key}; an item without caption shows the main message
 * {@code menu-config.<screen id>}. The main screen (id "main" unless set) opens after login.
 */
public class WindowConfig {
    public static final String NAME = "cuba_WindowConfig";

    @Inject
    private Messages messages;

    private List<String> screenPackages = new ArrayList<>();
    private List<String> screenFiles = new ArrayList<>();
    private List<String> menuFiles = new ArrayList<>();
    private String mainScreenId = "main";

    private Map<String, WindowInfo> screens;
    private List<MenuItem> menu;

    public void setScreenPackages(List<String> screenPackages) {
        this.screenPackages = screenPackages;
    }

    public void setScreenFiles(List<String> screenFiles) {
        this.screenFiles = screenFiles;
    }

    public void setMenuFiles(List<String> menuFiles) {
        this.menuFiles = menuFiles;
    }

    public String getMainScreenId() {
        return mainScreenId;
    }

    public void setMainScreenId(String mainScreenId) {
        this.mainScreenId = mainScreenId;
    }

    /** The screen of this id; fails when there is none. */
    public WindowInfo getWindowInfo(String id) {
        WindowInfo info = getScreens().get(id);
        if (info == null) {
            throw new IllegalArgumentException("No screen " + id);
        }
        return info;
    }

    public WindowInfo findWindowInfo(String id) {
        return getScreens().get(id);
    }

    /** The screen of this controller class (a registry entry first, then its @UiController). */
    public WindowInfo getWindowInfo(Class<?> controllerClass) {
        for (WindowInfo info : getScreens().values()) {
            if (info.getControllerClass().equals(controllerClass)) {
                return info;
            }
        }
        throw new IllegalArgumentException("No screen of class " + controllerClass.getName());
    }

    public Collection<WindowInfo> getWindows() {
        return Collections.unmodifiableCollection(getScreens().values());
    }

    /** The menus with their items, in the order of the files. */
    public synchronized List<MenuItem> getMenu() {
        if (menu == null) {
            List<MenuItem> result = new ArrayList<>();
            for (String file : menuFiles) {
                for (Element element : read(file).getRootElement().elements()) {
                    result.add(menuItem(element));
                }
            }
            menu = result;
        }
        return menu;
    }

    private MenuItem menuItem(Element element) {
        String screen = element.attributeValue("screen");
        String id = element.attributeValue("id", screen);
        String caption = element.attributeValue("caption");
        if (caption == null) {
            caption = messages.getMainMessage("menu-config." + id);
        } else if (caption.startsWith("mainMsg://")) {
            caption = messages.getMainMessage(caption.substring("mainMsg://".length()));
        }
        MenuItem item = new MenuItem(id, caption, "item".equals(element.getName()) ? screen : null);
        for (Element child : element.elements()) {
            item.children.add(menuItem(child));
        }
        return item;
    }

    private synchronized Map<String, WindowInfo> getScreens() {
        if (screens == null) {
            Map<String, WindowInfo> result = new LinkedHashMap<>();
            List<String> packages = new ArrayList<>(screenPackages);
            packages.add(0, "com.telsaria.cuba");
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(UiController.class));
            for (String screenPackage : packages) {
                for (BeanDefinition definition : scanner.findCandidateComponents(screenPackage)) {
                    Class<?> type = ClassUtils.resolveClassName(definition.getBeanClassName(), getClass().getClassLoader());
                    UiController controller = type.getAnnotation(UiController.class);
                    String id = !controller.value().isEmpty() ? controller.value()
                            : !controller.id().isEmpty() ? controller.id() : type.getName();
                    result.put(id, new WindowInfo(id, type, descriptorPath(type)));
                }
            }
            for (String file : screenFiles) {
                for (Element element : read(file).getRootElement().elements("screen")) {
                    String id = element.attributeValue("id");
                    Class<?> type = ClassUtils.resolveClassName(element.attributeValue("class"), getClass().getClassLoader());
                    String template = element.attributeValue("template");
                    result.put(id, new WindowInfo(id, type, template != null ? template : descriptorPath(type)));
                }
            }
            screens = result;
        }
        return screens;
    }

    /** The layout named by @UiDescriptor, next to the class that carries the annotation; null when none. */
    static String descriptorPath(Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            UiDescriptor descriptor = current.getDeclaredAnnotation(UiDescriptor.class);
            if (descriptor != null) {
                String name = !descriptor.value().isEmpty() ? descriptor.value() : descriptor.path();
                if (name.contains("/")) {
                    return name.startsWith("/") ? name.substring(1) : name;
                }
                return current.getPackage().getName().replace('.', '/') + "/" + name;
            }
        }
        return null;
    }

    private static Document read(String file) {
        try (InputStream in = WindowConfig.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                throw new IllegalStateException("No file " + file);
            }
            return new SAXReader().read(in);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** A screen: its id, controller class and layout file. */
    public static class WindowInfo {
        private final String id;
        private final Class<?> controllerClass;
        private final String template;

        public WindowInfo(String id, Class<?> controllerClass, String template) {
            this.id = id;
            this.controllerClass = controllerClass;
            this.template = template;
        }

        public String getId() {
            return id;
        }

        @SuppressWarnings("unchecked")
        public <T extends FrameOwner> Class<T> getControllerClass() {
            return (Class<T>) controllerClass;
        }

        /** The layout file on the class path, or null for a screen that builds its window itself. */
        public String getTemplate() {
            return template;
        }
    }

    /** A menu or an item of the main menu. */
    public static class MenuItem {
        private final String id;
        private final String caption;
        private final String screen;
        private final List<MenuItem> children = new ArrayList<>();

        public MenuItem(String id, String caption, String screen) {
            this.id = id;
            this.caption = caption;
            this.screen = screen;
        }

        public String getId() {
            return id;
        }

        public String getCaption() {
            return caption;
        }

        /** The screen the item opens; null for a menu. */
        public String getScreen() {
            return screen;
        }

        public List<MenuItem> getChildren() {
            return children;
        }
    }
}
