package util;

import java.util.ArrayList;
import java.util.List;

/** List helpers. */
public class ListUtils {

    /**
     * Cuts list into consecutive groups of at most size items: 450 items by 200 give groups of
     * 200, 200 and 50. Null for a null or empty list or a size below 1.
     */
    public static <T> List<List<T>> split(List<T> list, int size) {
        if (list == null || list.isEmpty() || size < 1) {
            return null;
        }
        List<List<T>> groups = new ArrayList<>();
        for (int start = 0; start < list.size(); start += size) {
            // Each group is a copy, so it does not depend on later changes to list.
            groups.add(new ArrayList<>(list.subList(start, Math.min(list.size(), start + size))));
        }
        return groups;
    }
}
