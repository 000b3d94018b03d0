// Part of the Firestore stand-in (Firebase is not served here): maps app objects to stored values
// and back the way Firestore does, and orders values for queries.
package com.google.firebase.firestore;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DocumentMapper {
    /** What field() gives for a field the document does not have (a stored null is null). */
    static final Object MISSING = new Object();

    private DocumentMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object object) {
        Object value = serialize(object);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was: " + object);
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) serialize(data);
    }

    /**
     * A stored value built afresh: whole numbers become Long, others Double; Maps and Collections
     * are copied; other objects become a Map of their public getters and public fields.
     */
    static Object serialize(Object object) {
        if (object == null || object instanceof String || object instanceof Boolean
                || object instanceof GeoPoint || object instanceof DocumentReference) {
            return object;
        }
        if (object instanceof Double || object instanceof Float) {
            return ((Number) object).doubleValue();
        }
        if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        if (object instanceof Date) {
            return new Date(((Date) object).getTime());
        }
        if (object instanceof Enum) {
            return ((Enum<?>) object).name();
        }
        if (object instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return map;
        }
        if (object instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) object) {
                list.add(serialize(element));
            }
            return list;
        }
        if (object.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        try {
            for (Method method : object.getClass().getMethods()) {
                if (isGetter(method)) {
                    method.setAccessible(true);
                    bean.put(getterProperty(method), serialize(method.invoke(object)));
                }
            }
            for (Field field : object.getClass().getFields()) {
                if (included(field) && !Modifier.isTransient(field.getModifiers()) && !bean.containsKey(field.getName())) {
                    bean.put(field.getName(), serialize(field.get(object)));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not serialize object of class " + object.getClass().getName(), e);
        }
        return bean;
    }

    /**
     * A new T from a public or private no-argument constructor. Each field goes to the public
     * setter setX, or else to the field x (public, or any field backing a public getter getX);
     * fields with neither are skipped. @Exclude members are not used.
     */
    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Method setter = setter(type, entry.getKey());
                if (setter != null) {
                    setter.invoke(object, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else {
                    Field field = field(type, entry.getKey());
                    if (field != null) {
                        field.set(object, convert(entry.getValue(), field.getGenericType()));
                    }
                }
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName() + " does not define a no-argument constructor.", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e.getCause());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw) && value instanceof Map) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put((String) entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return map;
            }
            if (Collection.class.isAssignableFrom(raw) && value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) value) {
                    list.add(convert(element, arguments[0]));
                }
                return list;
            }
            return convert(value, raw);
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> target = (Class<?>) type;
        if (target == int.class || target == Integer.class) {
            return (int) wholeNumber(value, Integer.MIN_VALUE, Integer.MAX_VALUE, target);
        }
        if (target == long.class || target == Long.class) {
            return wholeNumber(value, Long.MIN_VALUE, Long.MAX_VALUE, target);
        }
        if ((target == double.class || target == Double.class) && value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if ((target == float.class || target == Float.class) && value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if ((target == boolean.class && value instanceof Boolean) || target.isInstance(value)) {
            return value;
        }
        if (value instanceof Map && !target.isPrimitive() && !target.getName().startsWith("java.")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            return toObject(map, target);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + target.getName());
    }

    private static long wholeNumber(Object value, long min, long max, Class<?> target) {
        if (value instanceof Number && ((Number) value).doubleValue() >= min && ((Number) value).doubleValue() <= max) {
            return ((Number) value).longValue();
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value " + value + " to " + target.getName());
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1 && included(method)
                    && property.equals(propertyName(method.getName(), "set"))) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String property) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getName().equals(property) && included(field) && !Modifier.isTransient(field.getModifiers())) {
                    if (!Modifier.isPublic(field.getModifiers()) && !hasGetter(type, property)) {
                        return null;
                    }
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static boolean hasGetter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            if (isGetter(method) && getterProperty(method).equals(property)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        return ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2))
                && method.getParameterTypes().length == 0 && method.getReturnType() != void.class && included(method);
    }

    private static String getterProperty(Method method) {
        return propertyName(method.getName(), method.getName().startsWith("is") ? "is" : "get");
    }

    /** getFooBar → fooBar; a leading run of capitals is lowered as a whole (getURL → url). */
    private static String propertyName(String methodName, String prefix) {
        char[] chars = methodName.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean included(Member member) {
        return !Modifier.isStatic(member.getModifiers()) && !member.isSynthetic() && member.getDeclaringClass() != Object.class
                && !((AnnotatedElement) member).isAnnotationPresent(Exclude.class);
    }

    /** The value at a field path ("a.b" reaches into map a), or MISSING. */
    static Object field(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String name : fieldPath.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(name)) {
                return MISSING;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static void setField(Map<String, Object> data, String fieldPath, Object value) {
        String[] names = fieldPath.split("\\.");
        for (int i = 0; i < names.length - 1; i++) {
            if (!(data.get(names[i]) instanceof Map)) {
                data.put(names[i], new LinkedHashMap<String, Object>());
            }
            data = (Map<String, Object>) data.get(names[i]);
        }
        data.put(names[names.length - 1], value);
    }

    /**
     * Firestore's value order: null, booleans, numbers, dates, strings, references, geo points,
     * arrays, maps. Whole and fractional numbers compare by value, so 1 equals 1.0.
     */
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        switch (rankA) {
            case 1:
                return ((Boolean) a).compareTo((Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return ((Long) a).compareTo((Long) b);
                }
                // NaN sorts after every other number here, because Double.compare puts it above
                // positive infinity, while Firestore puts NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                // References compare as whole path strings in this stub, while Firestore compares
                // paths segment by segment. The two can disagree: "a-b/c" sorts before "a/b" here
                // because '-' is below '/', but after it in Firestore, where segment "a" comes
                // before segment "a-b".
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6:
                int latitude = Double.compare(((GeoPoint) a).getLatitude(), ((GeoPoint) b).getLatitude());
                return latitude != 0 ? latitude : Double.compare(((GeoPoint) a).getLongitude(), ((GeoPoint) b).getLongitude());
            case 7:
                return compareLists((List<?>) a, (List<?>) b);
            case 8:
                return compareLists(entries((Map<?, ?>) a), entries((Map<?, ?>) b));
            default:
                return 0;
        }
    }

    private static int rank(Object value) {
        Class<?>[] order = {Boolean.class, Number.class, Date.class, String.class, DocumentReference.class,
                GeoPoint.class, List.class, Map.class};
        for (int i = 0; i < order.length; i++) {
            if (order[i].isInstance(value)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static int compareLists(List<?> a, List<?> b) {
        for (int i = 0; i < a.size() && i < b.size(); i++) {
            int result = compare(a.get(i), b.get(i));
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(a.size(), b.size());
    }

    /** A map as [key1, value1, key2, value2, ...] in key order. */
    private static List<Object> entries(Map<?, ?> map) {
        List<Object> entries = new ArrayList<>();
        for (Map.Entry<?, ?> entry : new TreeMap<>(map).entrySet()) {
            entries.add(entry.getKey());
            entries.add(entry.getValue());
        }
        return entries;
    }
}
