/*
 * Splits a list into consecutive pages of at most pageSize elements. A null or empty list, or a
 * page size below one, yields an empty list.
 */
package com.dravibex.iwop.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {

    public static <T> List<List<T>> splitList(List<T> list, int pageSize) {
        if (list == null || list.isEmpty() || pageSize < 1)
            return Collections.emptyList();
        List<List<T>> listArray = new ArrayList<>();

        int listSize = list.size();
        // This is ceiling division. For example, 10 elements with pageSize 3 give 4 pages, [0,3),
        // [3,6), [6,9) and [9,10), and the last page is clamped by the check below.
        int page = (listSize + (pageSize - 1)) / pageSize;

        for (int i = 0; i < page; i++) {
            int fromIndex = i * pageSize;
            int toIndex = (i + 1) * pageSize;
            if (toIndex > listSize) {
                toIndex = listSize;
            }
            // Each page is a subList view of the input, so it reflects later writes to that list.
            listArray.add(list.subList(fromIndex, toIndex));
        }
        return listArray;
    }
}
