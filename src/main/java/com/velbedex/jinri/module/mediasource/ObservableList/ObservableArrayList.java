package com.velbedex.jinri.module.mediasource.ObservableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that tells its MediaList.ListCallbacks about insertions and removals, through
 * BatchedMediaList (start index and item count).
 */
public class ObservableArrayList<T> extends ArrayList<T> implements MediaList<T> {

  private transient BatchedMediaList listeners;

  public void addOnListChangedCallback(MediaList.ListCallback callback) {
    if (listeners == null) {
      listeners = new BatchedMediaList();
    }
    listeners.add(callback);
  }

  public void removeOnListChangedCallback(MediaList.ListCallback callback) {
    if (listeners != null) {
      listeners.remove(callback);
    }
  }

  @Override public boolean add(T object) {
    super.add(object);
    notifyAdd(size() - 1, 1);
    return true;
  }

  @Override public void add(int index, T object) {
    super.add(index, object);
    notifyAdd(index, 1);
  }

  @Override public boolean addAll(Collection<? extends T> collection) {
    int oldSize = size();
    boolean added = super.addAll(collection);
    if (added) {
      notifyAdd(oldSize, size() - oldSize);
    }
    return added;
  }

  @Override public void clear() {
    int oldSize = size();
    super.clear();
    if (oldSize != 0) {
      notifyRemove(0, oldSize);
    }
  }

  @Override public T remove(int index) {
    T val = super.remove(index);
    notifyRemove(index, 1);
    return val;
  }

  @Override public boolean remove(Object object) {
    int index = indexOf(object);
    if (index >= 0) {
      remove(index);
      return true;
    }
    return false;
  }

  private void notifyAdd(int start, int count) {
    if (listeners != null) {
      listeners.insert(this, start, count);
    }
  }

  private void notifyRemove(int start, int count) {
    if (listeners != null) {
      listeners.remove(this, start, count);
    }
  }
}
