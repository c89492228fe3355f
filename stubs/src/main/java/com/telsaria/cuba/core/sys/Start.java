/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.sys.events.AppContextInitializedEvent;
import com.telsaria.cuba.gui.screen.impl.ScreenConsole;
import com.telsaria.cuba.security.entity.Group;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.global.UserSession;
import com.telsaria.cuba.security.sys.UserSessionManager;
import com.telsaria.cuba.security.sys.UserSessionSourceImpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.management.ObjectName;

import com.google.gson.GsonBuilder;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.StreamUtils;

/**
 * The host's start: boots the container on the application's settings, makes the tables and the first user,
 * publishes AppContextInitializedEvent, logs a user in (admin unless another login is given), opens the main
 * window of the web client and then runs the typed commands, printing the screen on top after each screen
 * command: "open SCREEN_ID", "set ID VALUE", "click ID" (a button or an action, "table.action" for a list's
 * action, an action of the open dialog, or the caption of a button without an id), "select LIST ROW", "call BEAN METHOD [ARGS]" (what the JMX console
 * and scheduled tasks do; of a method's overloads, the one the arguments fit; an entity argument is given by its id,
 * a file argument by its path, a file answered is saved under ${java.io.tmpdir}/eademo/export) and "quit".
 */
public class Start {
    /** Spring files of the platform stand-in and of the application, in the order they are read. */
    public static final String[] CONFIG_FILES = {"cuba-spring.xml", "ru/elroro/ecm/eademo/spring.xml",
            "ru/elroro/ecm/eademo/web-spring.xml"};

    private final ClassPathXmlApplicationContext context;
    private final UserSession session;
    private final ScreenConsole console;

    private Start(String login) {
        EntityEnhancer.install();
        Persistence.getFactory().createEntityManager().close();
        runInitScripts();
        context = new ClassPathXmlApplicationContext(CONFIG_FILES);
        createFirstUser();
        context.publishEvent(new AppContextInitializedEvent(context));
        session = context.getBean(UserSessionManager.class).createSession(login);
        context.getBean(UserSessionSourceImpl.class).setLoggedInSession(session);
        console = context.getBean(ScreenConsole.class);
        console.openMainWindow();
    }

    public static Start start(String login) {
        return new Start(login);
    }

    public ClassPathXmlApplicationContext getContext() {
        return context;
    }

    public UserSession getSession() {
        return session;
    }

    /** The web client's screens as the typed commands reach them. */
    public ScreenConsole getConsole() {
        return console;
    }

    /** Runs the SQL files named by the setting cuba.dbInitScripts, for what the entities don't make. */
    private static void runInitScripts() {
        String scripts = AppContext.getProperty("cuba.dbInitScripts");
        if (scripts == null || scripts.trim().isEmpty()) {
            return;
        }
        javax.persistence.EntityManager em = Persistence.getFactory().createEntityManager();
        try {
            em.getTransaction().begin();
            Connection connection = em.unwrap(Connection.class);
            for (String script : scripts.trim().split("\\s*,\\s*")) {
                try (InputStream in = Start.class.getClassLoader().getResourceAsStream(script);
                     Statement statement = connection.createStatement()) {
                    if (in == null) {
                        throw new IllegalStateException("No SQL file " + script);
                    }
                    statement.execute(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
                }
            }
            em.getTransaction().commit();
        } catch (Exception e) {
            throw new IllegalStateException("Init scripts failed", e);
        } finally {
            em.close();
        }
    }

    /** On an empty database: the platform's first user, admin, with its group. */
    private void createFirstUser() {
        Persistence persistence = context.getBean(Persistence.class);
        try (Transaction tx = persistence.createTransaction()) {
            if (persistence.getEntityManager().createQuery("select u from sec$User u").setMaxResults(1).getResultList().isEmpty()) {
                Group group = new Group();
                group.setName("Company");
                persistence.getEntityManager().persist(group);
                User admin = new User();
                admin.setLogin("admin");
                admin.setName("Administrator");
                admin.setGroup(group);
                persistence.getEntityManager().persist(admin);
            }
            tx.commit();
        }
    }

    /** The exported MBeans' names. */
    public static List<String> mbeanNames() throws Exception {
        Set<ObjectName> names = ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName("eademo:*"), null);
        List<String> result = new ArrayList<>();
        names.forEach(name -> result.add(name.toString()));
        result.sort(null);
        return result;
    }

    /** Runs one typed command and answers what it prints; null for quit. */
    public String execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "quit":
                    return null;
                case "open":
                    if (words.length != 2) {
                        return "usage: open SCREEN_ID";
                    }
                    return screenCommand(() -> console.open(words[1]));
                case "set":
                    String[] parts = line.trim().split("\\s+", 3);
                    if (parts.length != 3) {
                        return "usage: set ID VALUE";
                    }
                    return screenCommand(() -> console.set(parts[1], parts[2]));
                case "click":
                    String[] target = line.trim().split("\\s+", 2);
                    if (target.length != 2) {
                        return "usage: click ID";
                    }
                    return screenCommand(() -> console.click(target[1]));
                case "select":
                    if (words.length != 3) {
                        return "usage: select LIST ROW";
                    }
                    return screenCommand(() -> console.select(words[1], words[2]));
                case "call":
                    if (words.length < 3) {
                        return "usage: call BEAN METHOD [ARGS]";
                    }
                    String[] args = new String[words.length - 3];
                    System.arraycopy(words, 3, args, 0, args.length);
                    return describe(call(words[1], words[2], args));
                case "":
                    return "";
                default:
                    return "unknown command: " + words[0];
            }
        } catch (InvocationTargetException e) {
            return "error: " + e.getTargetException();
        } catch (Exception e) {
            return "error: " + e;
        }
    }

    /** Runs a screen command and answers the screen on top as it is then, after the error if one happened. */
    private String screenCommand(Runnable command) {
        String error = "";
        try {
            console.tickTimers();
            command.run();
        } catch (RuntimeException e) {
            error = "error: " + e + "\n";
        }
        return error + console.print();
    }

    private Object call(String beanName, String methodName, String[] args) throws Exception {
        Object bean = context.getBean(beanName);
        IllegalArgumentException unfit = null;
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++) {
                        values[i] = convert(args[i], method.getParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException e) {
                    // The arguments don't fit this overload's parameter types; another may take them.
                    unfit = e;
                    continue;
                }
                UserSessionSourceImpl sessions = context.getBean(UserSessionSourceImpl.class);
                sessions.setThreadSession(session);
                try {
                    return method.invoke(bean, values);
                } finally {
                    sessions.setThreadSession(null);
                }
            }
        }
        if (unfit != null) {
            throw unfit;
        }
        return "no method " + methodName + " with " + args.length + " arguments in " + beanName;
    }

    /** What a call answers; a file (a name and bytes, as a download hands it over) is saved to the export folder. */
    private static String describe(Object result) throws Exception {
        if (result != null) {
            try {
                Method name = result.getClass().getMethod("getName");
                Method bytes = result.getClass().getMethod("getBytes");
                if (name.getReturnType() == String.class && bytes.getReturnType() == byte[].class) {
                    Path file = Paths.get(System.getProperty("java.io.tmpdir"), "eademo", "export", (String) name.invoke(result));
                    Files.createDirectories(file.getParent());
                    Files.write(file, (byte[]) bytes.invoke(result));
                    return "file saved: " + file;
                }
            } catch (NoSuchMethodException e) {
                // not a file
            }
        }
        // A plain bean (or a list of them) without a text of its own prints as its properties.
        Object sample = result instanceof Collection && !((Collection<?>) result).isEmpty()
                ? ((Collection<?>) result).iterator().next() : result;
        if (sample != null && sample.getClass().getMethod("toString").getDeclaringClass() == Object.class) {
            return new GsonBuilder().setPrettyPrinting().create().toJson(result);
        }
        return String.valueOf(result);
    }

    private static Object convert(String value, Class<?> type) throws Exception {
        if (type == String.class) {
            return value;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        if (type == UUID.class) {
            return UUID.fromString(value);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, value);
        }
        // An entity is given by its id.
        if (com.telsaria.cuba.core.entity.Entity.class.isAssignableFrom(type)) {
            Persistence persistence = AppContext.getApplicationContext().getBean(Persistence.class);
            try (Transaction tx = persistence.createTransaction()) {
                Object entity = persistence.getEntityManager().find((Class) type, UUID.fromString(value));
                if (entity == null) {
                    throw new IllegalArgumentException("No " + type.getSimpleName() + " with the id " + value);
                }
                return entity;
            }
        }
        // A file, as an upload field hands it over (a name and bytes): the value is its path on this machine.
        try {
            Constructor<?> file = type.getConstructor(String.class, byte[].class);
            Path path = Paths.get(value);
            return file.newInstance(path.getFileName().toString(), Files.readAllBytes(path));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Can't convert to " + type.getName());
        }
    }

    public static void main(String[] args) throws Exception {
        Start start = start(args.length > 0 ? args[0] : "admin");
        System.out.println("Logged in: " + start.session.getUser().getLogin() + " (" + start.session.getUser().getName() + ")");
        System.out.println("MBeans: " + mbeanNames());
        System.out.print(start.console.print());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            String output = start.execute(line);
            if (output == null) {
                break;
            }
            System.out.println(output);
            System.out.print("> ");
            System.out.flush();
        }
        start.context.close();
        System.exit(0);
    }
}
