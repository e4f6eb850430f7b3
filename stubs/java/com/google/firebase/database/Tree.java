// Stand-in for Firebase Realtime Database (not served): the one in-process tree all references
// share, for as long as the process lives. Nodes are copied on write, so a snapshot never changes
// after it is taken. After every write each listener whose view changed is told, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps every written value in memory for the life of the process and serves listeners from it
 * directly; unlike Firebase Realtime Database, nothing reaches a server, is persisted or is shared
 * with other processes or devices.
 */
final class Tree {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long pushCount;

    private Tree() {
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        boolean fired;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static synchronized Object get(String path) {
        Object node = root;
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes each path's value (null removes), then tells the listeners once. */
    static synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = with(root, split(e.getKey()), 0, normalize(e.getValue()));
        }
        fire();
    }

    private static Object with(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>(cast(node)) : new TreeMap<>();
        Object child = with(copy.get(path[i]), path, i + 1, value);
        if (child == null) {
            copy.remove(path[i]);
        } else {
            copy.put(path[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Push ids: the time, then a counter, in characters that sort in that order. */
    static synchronized String pushId() {
        StringBuilder id = new StringBuilder();
        long time = System.currentTimeMillis();
        for (int i = 0; i < 8; i++, time >>= 6) {
            id.insert(0, PUSH_CHARS.charAt((int) (time & 63)));
        }
        // The last twelve characters encode a process-wide counter, so ids are unique only within
        // this process; Firebase fills them with random characters instead.
        long count = ++pushCount;
        StringBuilder tail = new StringBuilder();
        for (int i = 0; i < 12; i++, count >>= 6) {
            tail.insert(0, PUSH_CHARS.charAt((int) (count & 63)));
        }
        return id.append(tail).toString();
    }

    // ---- listeners ----

    static synchronized void listen(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        update(r);
    }

    static synchronized void unlisten(Query query, Object listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(query.path));
    }

    private static void fire() {
        for (Registration r : new ArrayList<>(registrations)) {
            update(r);
        }
    }

    /**
     * No listener's onCancelled is ever called here, whereas Firebase calls it when a listen is
     * refused, for example for lack of read permission.
     */
    private static void update(Registration r) {
        Object now = view(r.query);
        if (r.listener instanceof ValueEventListener) {
            if (!r.fired || !Objects.equals(now, r.last)) {
                DataSnapshot snapshot = new DataSnapshot(r.query.key(), now);
                post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
            }
        } else {
            ChildEventListener l = (ChildEventListener) r.listener;
            Map<String, Object> before = r.last instanceof Map ? cast(r.last) : new LinkedHashMap<>();
            Map<String, Object> after = now instanceof Map ? cast(now) : new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                    post(r, () -> l.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                String prev = previous;
                if (!before.containsKey(e.getKey())) {
                    post(r, () -> l.onChildAdded(snapshot, prev));
                } else if (!before.get(e.getKey()).equals(e.getValue())) {
                    post(r, () -> l.onChildChanged(snapshot, prev));
                }
                previous = e.getKey();
            }
        }
        r.fired = true;
        r.last = now;
    }

    /** Only a registration still in place when its turn comes hears of the change. */
    private static void post(Registration r, Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (Tree.class) {
                if (!registrations.contains(r)) {
                    return;
                }
            }
            call.run();
        });
    }

    /** The query's data: children in its order, the last ones only when limited. */
    private static Object view(Query query) {
        Object node = get(query.path);
        if (!(node instanceof Map) || (query.orderBy == null && query.limit == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(cast(node).entrySet());
        if (query.orderBy != null) {
            Comparator<Map.Entry<String, Object>> byChild = (a, b) -> compare(
                    at(a.getValue(), query.orderBy), at(b.getValue(), query.orderBy));
            children.sort(byChild.thenComparing(Map.Entry::getKey));
        }
        if (query.limit > 0 && children.size() > query.limit) {
            children = children.subList(children.size() - query.limit, children.size());
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            ordered.put(e.getKey(), e.getValue());
        }
        return ordered;
    }

    private static Object at(Object node, String path) {
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Missing values first, then false, true, numbers, strings, and nodes last. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb || ra == 0 || ra == 4) {
            return Integer.compare(ra, rb);
        }
        if (ra == 1) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (ra == 2) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((String) a).compareTo((String) b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    // ---- values in and out ----

    /** Maps, beans (getters and public fields) and plain values to tree values; null for nothing. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value == ServerValue.TIMESTAMP) {
            // The device's clock at the moment of normalizing goes in, where Firebase stores the
            // server's time of the write.
            return System.currentTimeMillis();
        }
        Map<String, Object> fields = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                fields.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix > 0 && name.length() > prefix && m.getParameterCount() == 0
                            && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class) {
                        fields.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), m.invoke(value));
                    }
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        fields.put(f.getName(), f.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A value that can't be stored fails here with IllegalArgumentException, where
                // Firebase throws DatabaseException.
                throw new IllegalArgumentException("can't store " + value.getClass(), e);
            }
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object child = normalize(e.getValue());
            if (child != null) {
                node.put(e.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** A tree value as the given type: plain values, or a bean filled through setters and fields. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (type == long.class || type == Long.class) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (type == double.class || type == Double.class) {
            return (T) Double.valueOf(((Number) value).doubleValue());
        }
        if (type == boolean.class) {
            return (T) value;
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (!(value instanceof Map)) {
            // Conversion failures come out as IllegalArgumentException in this stub, where
            // Firebase throws DatabaseException.
            throw new IllegalArgumentException("can't convert " + value.getClass().getSimpleName() + " to " + type.getName());
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : cast(value).entrySet()) {
                String setter = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                    }
                }
                for (Field f : type.getFields()) {
                    if (f.getName().equals(e.getKey()) && !Modifier.isStatic(f.getModifiers())) {
                        f.set(bean, convert(e.getValue(), f.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't convert to " + type.getName() + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }
}
