/*
 * Null-tolerant helpers for collections and list indexes.
 */
package com.jalnoren.utils;

import java.util.Collection;
import java.util.List;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNoEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * index 是否在 list 范围内
     */
    public static boolean checkIndex(List<?> list, int index) {
        // For a list of size 3, only indexes 0, 1 and 2 pass; a null list fails every index.
        return list != null && index >= 0 && index < list.size();
    }
}
