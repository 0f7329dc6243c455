// Stand-in for GroupIndexLib's SortHelper (com.othershe.groupindexlib.helper), which no registry
// here serves. Each item's tag is the upper-cased first letter of its sort field, or "#" when that
// is no Latin letter (the library's pinyin table is not kept); items sort by tag, A to Z then "#",
// then by the field.
package com.othershe.groupindexlib.helper;

import com.othershe.groupindexlib.bean.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SortHelper<T extends BaseItem> {
    public abstract String sortField(T item);

    public void sortByLetter(List<T> items) {
        for (T item : items) item.setTag(tagOf(sortField(item)));
        Collections.sort(items, (a, b) -> {
            int byTag = order(a.getTag()) - order(b.getTag());
            return byTag != 0 ? byTag : String.valueOf(sortField(a)).compareToIgnoreCase(String.valueOf(sortField(b)));
        });
    }

    public List<String> getTags(List<T> items) {
        List<String> tags = new ArrayList<>();
        for (T item : items) tags.add(item.getTag() != null ? item.getTag() : tagOf(sortField(item)));
        return tags;
    }

    private static String tagOf(String field) {
        if (field == null || field.isEmpty()) return "#";
        char c = Character.toUpperCase(field.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static int order(String tag) {
        return "#".equals(tag) ? 'Z' + 1 : tag.charAt(0);
    }
}
