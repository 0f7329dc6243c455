// Stand-in for GroupIndexLib's BaseItem (com.othershe.groupindexlib.bean), which no registry here
// serves: an item that SortHelper gives its group tag (its first letter).
package com.othershe.groupindexlib.bean;

public class BaseItem {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
