/*
 * Keeps a JSON-persisted list of key/value failure records. addItem appends through
 * getNotNullList, which first recreates a null list and strips null entries, so both callers and
 * serialization get a non-null list. Equal items are not merged, so the same key/value pair can
 * appear more than once.
 */
package com.velbedex.jinri.module.pubarticle.db;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LatestArticleFailureSaveInfo implements Serializable {
    private static final long serialVersionUID = 3346419686270698468L;

    public List<FailureItem> mList = new ArrayList<>();

    public LatestArticleFailureSaveInfo() {
        super();
    }

    public void addItem(FailureItem item){
        if (item != null) {
            getNotNullList().add(item);
        }
    }

    /**
     * Names the property "mList" so this getter serializes under the field's name rather than the
     * bean name "notNullList".
     */
    @JSONField(name = "mList")
    public List<FailureItem> getNotNullList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        trimNullItem(mList);

        return mList;
    }

    private void trimNullItem(List<FailureItem> list) {
        // Walks backward so that removing index i does not shift entries not yet visited; for [a,
        // null, null], i=2 and then i=1 are removed, leaving [a].
        for (int i=list.size()-1; i>=0; i--) {
            FailureItem item = list.get(i);
            if (item == null) {
                list.remove(i);
            }
        }
    }


    public static class FailureItem {
        public String key;
        public String value;

        public FailureItem() {

        }

        public FailureItem(String k, String v) {
            key = k;
            value = v;
        }

        /**
         * Two items are equal when both key and value match, with two nulls counting as a match,
         * so (null, "x") equals (null, "x").
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FailureItem item = (FailureItem) o;
            return (key != null ? key.equals(item.key) : item.key == null)
                    && (value != null ? value.equals(item.value) : item.value == null);
        }

        @Override
        public int hashCode() {
            // Combines the key and value hashes with the multiplier 31, using 0 for null, so equal
            // items always hash alike.
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }
}
