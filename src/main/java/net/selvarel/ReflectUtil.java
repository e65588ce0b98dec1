/*
 * Reflection helpers that look for a declared field or method on a class, then on each superclass
 * up to but not including Object, make the member accessible, and read and write it or invoke it.
 * Every failure is logged through LogUtil and turns into a null result, so null also stands for
 * "not found".
 */
package net.selvarel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * 设置加了static修饰符的成员变量的新值
     *
     * @param clz       需要重新赋值成员变量的类
     * @param fieldName 成员变量的名字
     * @param newValue  成员变量的新的取值
     * @return 与fieldName同名的成员变量的旧的取值
     */
    public static Object setStaticField(Class<?> clz, String fieldName, Object newValue) {
        try {
            // getDeclaredField sees only the current class, so a miss throws, is logged, and the
            // loop moves up one level. A field declared two levels up therefore logs two warnings
            // before it is found.
            while (clz != Object.class) {
                try {
                    Field field = clz.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                        // Both get and set use a null receiver, which works only for static
                        // fields.
                        Object oldValue = field.get(null);
                        field.set(null, newValue);
                        return oldValue;
                    }
                } catch (Exception e) {
                    LogUtil.logWarn("ReflectionUtils", e.getMessage() + "");
                }
                clz = clz.getSuperclass();
            }
        } catch (Exception e) {
            LogUtil.logWarn("ReflectionUtils", e.getMessage() + "");
        }
        return null;
    }


    /**
     * 设置成员变量的新值
     *
     * @param instance  需要重新赋值成员变量的对象
     * @param fieldName 成员变量的名字
     * @param newValue  成员变量的新的取值
     * @return 与fieldName同名的成员变量的旧的取值
     */
    public static Object setField(Object instance, String fieldName, Object newValue) {
        try {
            Class<?> clz = instance.getClass();
            while (clz != Object.class) {
                try {
                    Field field = clz.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                        Object oldValue = field.get(instance);
                        field.set(instance, newValue);
                        return oldValue;
                    }
                } catch (Exception e) {
                    LogUtil.logWarn("ReflectionUtils", e.getMessage() + "");
                }
                clz = clz.getSuperclass();
            }
        } catch (Exception e) {
            LogUtil.logWarn("ReflectionUtils", e.getMessage() + "");
        }
        return null;
    }

    public static Object invokeMethod(Method method, Object... args) {
        if(method == null) {
            return null;
        }

        Object res = null;
        try {
            method.setAccessible(true);
            // The method is called with a null receiver, so only static methods can be invoked.
            // Any exception, including one thrown by the method itself, is logged and null is
            // returned.
            res = method.invoke(null, args);
        } catch (Exception e) {
            LogUtil.logWarn("ReflectionUtils", e.getMessage() + "");
        }
        return res;
    }

    public static Method findMethod(Class<?> clz, String methodName, Class<?>[] parameterTypes) {
        try {
            while (clz != Object.class) {
                try {
                    // Parameter types must match the declaration exactly; lookup misses are passed
                    // over without logging.
                    Method method = clz.getDeclaredMethod(methodName, parameterTypes);
                    if (method != null) {
                        method.setAccessible(true);
                        return method;
                    }
                } catch (Exception e) {
                }
                clz = clz.getSuperclass();
            }
        } catch (Exception e) {
            LogUtil.logWarn("ReflectionUtils", e.getMessage() + "");
        }
        return null;
    }
}
