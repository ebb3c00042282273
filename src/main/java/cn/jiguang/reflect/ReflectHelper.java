package cn.jiguang.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * Builds objects through reflection.
 */
public final class ReflectHelper {
    private ReflectHelper() {
    }

    /** A new instance of cls from the constructor with those parameter types. */
    public static Object newInstance(Class<?> cls, Object[] args, Class<?>[] paramTypes)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // getConstructor finds public constructors only. An exception thrown inside the
        // constructor arrives wrapped in InvocationTargetException.
        return cls.getConstructor(paramTypes).newInstance(args);
    }
}
