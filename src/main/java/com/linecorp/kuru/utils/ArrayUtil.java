package com.linecorp.kuru.utils;

import java.lang.reflect.Array;

public class ArrayUtil {
    private ArrayUtil() {
    }

    /**
     * An array of size elements, each made by the class's no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] buildArray(Class<T> clazz, int size) {
        T[] array = (T[]) Array.newInstance(clazz, size);
        try {
            for (int i = 0; i < size; i++) {
                array[i] = clazz.newInstance();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return array;
    }
}
