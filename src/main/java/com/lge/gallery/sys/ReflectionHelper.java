/*
 * Wraps common Java reflection lookups (classes, nested classes, constructors, methods, fields and
 * static int values) so callers get null or 0 instead of a checked exception, with most failures
 * logged as warnings. Each lookup holds no state; getInt builds on getField, and ReflectionInfo
 * lets code tag an element with the kind of platform API it reaches.
 */
package com.lge.gallery.sys;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * this class is to reduce "getting reflection information" without some special consideration for exposure.
 */
public class ReflectionHelper {
    private static final String TAG = "ReflectionHelper";


    /**
     * Loads and initializes the named class through Class.forName; any failure, linkage errors
     * included, is logged and becomes a null result.
     */
    static Class<?> getClass(String ClassName) {
        Throwable throwable = null;
        try {
            return Class.forName(ClassName);
        } catch (ClassNotFoundException e) {
            throwable = e;
        } catch (Throwable t) {
            throwable = t;
        }
        if (throwable != null) {
            Log.w(TAG, "fail to get class : " + throwable);
        }
        return null;
    }


    /**
     * Scans only classes declared directly in allClasses and matches the simple name, so for
     * Outer.Inner pass "Inner"; returns null when nothing matches, and allClasses must not be
     * null.
     */
    public final static Class<?> getInnerClasses(Class<?> allClasses, String InnerClassName) {
        Class<?> ri = null;
        Class<?>[] classs = allClasses.getDeclaredClasses();
        for (Class<?> c : classs) {
            String name = c.getSimpleName();
            if (InnerClassName.equals(name)) {
                ri = c;
                break;
            }
        }
        return ri;
    }


    /**
     * Finds a public constructor whose parameter types match exactly; a missing one is logged and
     * yields null, while other exceptions from the lookup are not caught.
     */
    static Constructor<?> getConstructor(Class<?> class_, Class<?>... constructorArgs) {
        Constructor<?> constructor = null;
        Throwable throwable = null;
        try {
            constructor = class_.getConstructor(constructorArgs);
        } catch (NoSuchMethodException e) {
            throwable = e;
        }

        if (throwable != null) {
            Log.w(TAG, "fail to get Constructor : " + throwable);
            constructor = null;
        }
        return constructor;
    }


    /**
     * Looks up a public method, inherited ones included, by exact name and parameter types; a null
     * class or a missing method gives null.
     */
    public static Method getMethod(Class<?> class_, String name, Class<?>... parameterTypes) {
        Method method = null;
        if (class_ != null) {
            try {
                method = class_.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                Throwable throwable = e;
                if (throwable != null) {
                    Log.w(TAG, "fail to get method : " + throwable);
                }
            }
        }
        return method;
    }


    /**
     * Returns the first method declared directly in the class whose name matches ignoring case, so
     * "getwidth" matches getWidth; inherited methods are not searched, and with overloads the
     * result depends on the order getDeclaredMethods reports.
     */
    public static Method findMethod(Class<?> class_, String name) {
        Method rm = null;
        Method[] methods = class_.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equalsIgnoreCase(name)) {
                rm = method;
                break;
            }
        }
        return rm;
    }


    /**
     * Finds only public fields, inherited ones included; a null class or any failure returns null.
     */
    static Field getField(Class<?> class_, String fieldName) {
        if (class_ == null) {
            return null;
        }

        Field field = null;
        Throwable throwable = null;
        try {
            field = class_.getField(fieldName);
            if (field != null) {
                field.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            throwable = e;
        } catch (Throwable t) {
            throwable = t;
        }

        if (throwable != null) {
            Log.w(TAG, "fail to get field : " + throwable);
            field = null;
        }
        return field;
    }


    /**
     * Reads a static field, since the receiver passed is null; on any failure the result stays 0,
     * which cannot be told apart from a stored 0.
     */
    static int getInt(Class<?> class_, String fieldName) {
        int value = 0;
        Field field = getField(class_, fieldName);
        if (field != null) {
            Throwable throwable = null;
            try {
                value = field.getInt(null);
            } catch (IllegalAccessException e) {
                throwable = e;
            } catch (IllegalArgumentException e) {
                throwable = e;
            } catch (Throwable t) {
                throwable = t;
            }

            if (throwable != null) {
                Log.w(TAG, "fail to get value : " + throwable);
            }
        }
        return value;
    }


    @Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR,
                ElementType.LOCAL_VARIABLE, ElementType.ANNOTATION_TYPE})
    public static @interface ReflectionInfo {
        enum Type {
            PUBLIC, HIDDEN, LGSF, DEPRECATED
        }


        Type type() default Type.PUBLIC;


        // Has no default, so every use of the annotation must supply it.
        String value();
    }

}
