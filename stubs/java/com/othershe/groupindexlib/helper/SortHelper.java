// Stand-in for GroupIndexLib's SortHelper (com.othershe.groupindexlib.helper), which no registry
// here serves. Each item's tag is the upper-cased first letter of its sort field, or of that
// letter's pinyin (from pinyin4j) when it is no Latin letter, or "#" when it has none; items sort
// by tag, A to Z then "#", then by the field.
package com.othershe.groupindexlib.helper;

import com.othershe.groupindexlib.bean.BaseItem;

import net.sourceforge.pinyin4j.PinyinHelper;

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
        if (c >= 'A' && c <= 'Z') return String.valueOf(c);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        return pinyin == null || pinyin.length == 0 ? "#" : pinyin[0].substring(0, 1).toUpperCase();
    }

    private static int order(String tag) {
        return "#".equals(tag) ? 'Z' + 1 : tag.charAt(0);
    }
}
