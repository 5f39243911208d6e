package com.draberen.feedbackhelper.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection lookups that give null instead of throwing when the member is not there.
 */
class Util {

    static Method getMethod(String className, String name, Class<?>[] parameterTypes) {
        try {
            return Class.forName(className).getDeclaredMethod(name, parameterTypes);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static Field getField(String className, String name) {
        try {
            return Class.forName(className).getDeclaredField(name);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
