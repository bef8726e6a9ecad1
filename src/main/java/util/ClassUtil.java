package util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for reaching platform internals (used to flush pending SharedPreferences
 * writes). Members are searched in the class and its superclasses and made accessible.
 */
public final class ClassUtil {

    private ClassUtil() {
    }

    /** The method with the name and parameter types, or null. */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        return null;
    }

    /** The field with the name, or null. */
    public static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look further up
            }
        }
        return null;
    }

    /** The value of the object's field, or null when it has no such field. */
    public static Object getFieldValue(Object target, String name) throws IllegalAccessException {
        if (target == null) {
            return null;
        }
        Field field = findField(target.getClass(), name);
        return field == null ? null : field.get(target);
    }

    /** The value of a static field of the named class. */
    public static Object getStaticField(String className, String name) throws ClassNotFoundException,
            NoSuchFieldException, IllegalAccessException {
        Field field = findField(Class.forName(className), name);
        if (field == null) {
            throw new NoSuchFieldException(className + "." + name);
        }
        return field.get(null);
    }
}
