/*
 * Marks a List as a source of change events; ListCallback receives the list and the affected
 * bounds for each kind of change.
 */
package com.velbedex.jinri.module.mediasource.ObservableList;

import java.util.List;

public interface MediaList<T> extends List<T> {

  //A callback can be notified when  a {@link MediaList}  changes.
  public static abstract class ListCallback<T extends MediaList> {

    abstract public void insert(T sender, int start, int end);

    abstract public void remove(T sender, int start, int end);

    abstract public void move(T sender, int start, int end);

    /**
     * BatchedMediaList passes range start, count and end here, in that order.
     */
    abstract public void change(T sender, int start, int end, int index);

    abstract public void onItem(T sender);
  }

}
