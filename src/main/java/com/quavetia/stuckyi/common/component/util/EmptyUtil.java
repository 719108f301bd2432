/*
 * Emptiness checks for collections and object arrays that accept null. A null reference and a
 * zero-length one both count as empty, and isNotEmpty is the exact negation.
 */
package com.quavetia.stuckyi.common.component.util;

import java.util.Collection;

public final class EmptyUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return (array == null) || (array.length == 0);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
