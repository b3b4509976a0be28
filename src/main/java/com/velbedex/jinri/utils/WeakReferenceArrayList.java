package com.velbedex.jinri.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/** A list of weak references; remove(referent) drops the entries of that referent. */
public class WeakReferenceArrayList<T> extends ArrayList<WeakReference<T>> {
    @Override
    public boolean remove(Object o) {
        boolean removed = false;
        for (Iterator<WeakReference<T>> it = iterator(); it.hasNext(); ) {
            WeakReference<T> r = it.next();
            if (r == o || r.get() == o) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
