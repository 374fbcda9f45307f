package app.state;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import registry.ComponentRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads a configuration into an AppContext. The text is UTF-8, one setting a line; empty lines
 * and lines starting with '#' are skipped. A line is {@code path = value}, the path naming, from
 * the AppContext down and separated by dots, what its getters give (getName or isName, else the
 * field of that name), the last name a field:
 * <ul>
 * <li>{@code registry.serverUrl = http://...} sets a text, number or true/false field;</li>
 * <li>a number indexes a list: {@code registry.allowedUrls.0.host = ...} adds the element when
 * the number is the list's size (of the list's element type), and
 * {@code envelopeCodec.items.0 = nodes.Endpoint} adds an element of the class named (built with
 * no argument, or with one text given in brackets: {@code app.model.ProfileSection(remote)});</li>
 * <li>on a registry, {@code @name}, {@code @format.KEY}, {@code @parser.KEY},
 * {@code @factory.KEY}, {@code @provider.KEY} and {@code @handler.KEY} fill its name and its
 * tables.</li>
 * </ul>
 */
public final class ConfigParser {

    private ConfigParser() {
    }

    /**
     * @throws ControllerException naming the line, when a path or a value doesn't fit the context
     */
    public static AppContext parse(InputStream stream) throws ControllerException, IOException {
        AppContext context = new AppContext();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        int number = 0;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int equals = line.indexOf('=');
            if (equals < 0) {
                throw new ControllerException("Configuration line " + number + " has no '='");
            }
            try {
                apply(context, line.substring(0, equals).trim().split("\\."), line.substring(equals + 1).trim());
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new ControllerException("Configuration line " + number + " doesn't fit: " + line, e);
            }
        }
        return context;
    }

    private static void apply(Object target, String[] path, String value) throws ReflectiveOperationException {
        for (int i = 0; i < path.length - 1; i++) {
            if (path[i].startsWith("@")) {
                fillRegistry((ComponentRegistry) target, path[i], path[i + 1], value);
                return;
            }
            if (target instanceof List) {
                target = ((List<?>) target).get(Integer.parseInt(path[i]));
                continue;
            }
            Method getter = getter(target.getClass(), path[i]);
            Object child = getter != null ? getter.invoke(target) : field(target.getClass(), path[i]).get(target);
            if (child instanceof List && isIndex(path[i + 1])) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) child;
                int index = Integer.parseInt(path[i + 1]);
                if (index == list.size()) {
                    Type listType = getter != null ? getter.getGenericReturnType() : field(target.getClass(), path[i]).getGenericType();
                    list.add(i + 2 == path.length ? create(value)
                            : ((Class<?>) ((ParameterizedType) listType).getActualTypeArguments()[0]).getDeclaredConstructor().newInstance());
                }
                if (i + 2 == path.length) {
                    return;
                }
            }
            target = child;
        }
        String last = path[path.length - 1];
        if (last.equals("@name")) {
            ((ComponentRegistry) target).setName(value);
            return;
        }
        Field field = field(target.getClass(), last);
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(target, value);
        } else if (type == int.class) {
            field.setInt(target, Integer.parseInt(value));
        } else if (type == long.class) {
            field.setLong(target, Long.parseLong(value));
        } else if (type == double.class) {
            field.setDouble(target, Double.parseDouble(value));
        } else if (type == boolean.class) {
            field.setBoolean(target, Boolean.parseBoolean(value));
        } else {
            throw new IllegalArgumentException(last + " is not a text, number or true/false");
        }
    }

    private static void fillRegistry(ComponentRegistry registry, String table, String key, String value) {
        if (table.equals("@format")) {
            registry.addFormat(key, value);
        } else if (table.equals("@parser")) {
            registry.addParser(key, value);
        } else if (table.equals("@factory")) {
            registry.addFactory(key, value);
        } else if (table.equals("@provider")) {
            registry.addProvider(key, null, value);
        } else if (table.equals("@handler")) {
            registry.addHandler(key);
        } else {
            throw new IllegalArgumentException("No registry table " + table);
        }
    }

    /**
     * @return an object of the class named, built with no argument or with the one text in brackets
     */
    private static Object create(String spec) throws ReflectiveOperationException {
        int open = spec.indexOf('(');
        if (open < 0) {
            return Class.forName(spec).getDeclaredConstructor().newInstance();
        }
        return Class.forName(spec.substring(0, open)).getDeclaredConstructor(String.class)
                .newInstance(spec.substring(open + 1, spec.length() - 1));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> at = type; at != null; at = at.getSuperclass()) {
            try {
                Field field = at.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // looked up in the superclass next
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /**
     * @return the public getter of the named child (getName or isName), or null when it has none
     */
    private static Method getter(Class<?> type, String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getParameterCount() == 0 && (method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix))) {
                return method;
            }
        }
        return null;
    }

    private static boolean isIndex(String name) {
        return !name.isEmpty() && name.chars().allMatch(Character::isDigit);
    }
}
