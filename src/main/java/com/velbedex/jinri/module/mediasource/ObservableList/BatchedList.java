/*
 * Keeps an ordered list of callbacks and sends each update to them in list order through a
 * BatchCallback. While an update runs, remove only sets a bit for the item's index, and dispatch
 * skips marked indexes. The bit goes in removedHead for indexes 0–63 and in removedBits for later
 * blocks of 64. When the outermost update ends, marked items are removed block by block from the
 * highest index down. The public methods are synchronized on the list, and Java monitors are
 * reentrant, so a callback can call add or remove on the dispatching thread.
 */
package com.velbedex.jinri.module.mediasource.ObservableList;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调列表：在 update 分发期间调用 remove 只做标记，分发结束后再统一移除。
 *
 * @param <C> 回调类型
 * @param <T> update 传入的参数类型
 */
public class BatchedList<C, T, A> implements Cloneable {

  private List<C> items = new ArrayList<C>();
  @Override public Object clone() throws CloneNotSupportedException {
    return copy();
  }

  /**
   * Turns one update into a call on one callback; the list itself never looks at opcode or arg.
   */
  public static abstract class BatchCallback<C, T, A> {
    public abstract void dispatch(C callback, T target, int opcode, A arg);
  }

  private final BatchCallback<C, T, A> callback;

  // the first 1 << 6 Elements , try to avouid create the extra array in most times.
  private long removedHead = 0;
  /**
   * Bit b of removedBits[k] marks index (k + 1) * 64 + b, so slot 0 covers 64–127; it is allocated
   * only when an index of 64 or more is marked.
   */
  private long removedBits[];

  public BatchedList(BatchCallback<C, T, A> callback) {
    this.callback=callback;
  }

  /**
   * Depth of nested update calls; remove only marks while it is above zero.
   */
  private int dispatchDepth;

  public synchronized void update(T target, int opcode, A arg) {
    dispatchDepth++;
    dispatchAll(target, opcode, arg);

    dispatchDepth--;

    if (dispatchDepth == 0) {
      // remove marked items to reduce the  overhead of moving items when calling #remove
      if (removedBits != null) {
        // Blocks are cleared from the highest down and the head last, so each removal shifts only
        // items above it and the indexes still marked in lower blocks stay valid.
        for (int i = removedBits.length - 1; i >= 0; i--) {
          long removed = removedBits[i];
          if (removed != 0) {
            removeMarked((i + 1) * 64, removed);
            removedBits[i] = 0;
          }
        }
      }
      if (removedHead != 0) {
        removeMarked(0, removedHead);
        removedHead = 0;
      }
    }

  }

  //首先分发第一块
  private void dispatchFirstBlock(T target, int opcode, A arg) {
    dispatchRange(target, opcode, arg, 0, Math.min(64, items.size()), removedHead);
  }


  private void dispatchAll(T target, int opcode, A arg) {
    // The size is read before dispatching, so the unmarked tail from (bitsCount + 2) * 64 stops at
    // the size seen on entry; with no bit blocks the tail starts at 64.
    final int itemCount = items.size();
    final int bitsCount = removedBits == null ? -1 : removedBits.length - 1;

    //首先分发偏移位
    dispatchFrom(target, opcode, arg, bitsCount);

    // there are some items did not get added when dispatching.
    // dispatch them;

    dispatchRange(target, opcode, arg, (bitsCount + 2) * 64, itemCount, 0);

  }

  private void dispatchFrom(T target, int opcode, A arg, int trieIndex) {
    if (trieIndex < 0) {
      dispatchFirstBlock(target, opcode, arg);
      return;
    }
    final long removedBits = this.removedBits[trieIndex];
    final int startIndex = (trieIndex + 1) * 64;
    final int endIndex = Math.min(items.size(), startIndex + 64);
    // Recursing before this block's own range sends the blocks out in ascending order, head first.
    dispatchFrom(target, opcode, arg, trieIndex - 1);

    dispatchRange(target, opcode, arg, startIndex, endIndex, removedBits);

  }

  private void dispatchRange(T target, int opcode, A arg, int startIndex, int endIndex,
                             long removedBits) {
    // Bit 0 of the mask lines up with startIndex, so a zero removedBits dispatches every index in
    // range.
    long mask = 1;
    for (int i = startIndex; i < endIndex; i++) {
      if ((removedBits & mask) == 0) {
        //dispatch
        callback.dispatch(items.get(i), target, opcode, arg);
      }
      mask <<= 1;
    }
  }

  public synchronized void add(C item) {
    // A match counts only if its last occurrence is unmarked; an item marked during dispatch and
    // added again is appended, and its old slot is still dropped afterwards.
    int index = items.lastIndexOf(item);
    // 已存在且未被标记删除时不重复添加
    if (index >= 0 && !isRemoved(index)) {
      return;
    }
    items.add(item);
  }

  private boolean isRemoved(int indexIndicator) {
    //todo: 是否需要判断 index 负数 或者越界

    if (indexIndicator < 64) {
      return ((1L << indexIndicator) & removedHead) != 0;
    }

    if (removedBits == null) {
      return false;
    }

    // Example: index 130 gives block 1, bit 2.
    int realIndex = indexIndicator / 64 - 1;
    if (realIndex >= removedBits.length) {
      return false;
    }

    return (removedBits[realIndex] & (1L << (indexIndicator % 64))) != 0;

  }

  //从当前block 的 高 位开始删除
  private void removeMarked(int start, long flags) {
    // Bits 63 down to 0 pair with indexes start + 63 down to start, so higher indexes are removed
    // first.
    long mask = 1L << 63;
    for (int i = start + 64 - 1; i >= start; i--) {
      if ((flags & mask) != 0) {
        items.remove(i);
      }
      mask >>>= 1;
    }
  }

  public synchronized void remove(C item) {
    if (dispatchDepth == 0) {
      // Outside dispatch, List.remove(Object) drops the first equal item at once; inside, only the
      // last occurrence is marked.
      items.remove(item);
      return;
    }
    int index = items.lastIndexOf(item);
    if (index >= 0) {
      markRemoved(index);
    }

  }

  private void markRemoved(int index) {
    if (index < 64) {
      removedHead |= 1L << index;
    } else {
      int realIndex = index / 64 - 1;
      if (removedBits == null) {
        // Length is items.size() / 64, e.g. 130 items give 2 blocks covering indexes up to 191.
        removedBits = new long[items.size() / 64];
      } else if (removedBits.length <= realIndex) {
        long[] newTrie = new long[items.size() / 64];
        System.arraycopy(removedBits, 0, newTrie, 0, removedBits.length);
        removedBits = newTrie;
      }
      removedBits[realIndex] |= 1L << (index % 64);
    }
  }

  //返回不含已标记删除项的副本
  public synchronized BatchedList<C, T, A> copy() {
    BatchedList<C, T, A> copy = null;
    try {
      // super.clone copies fields shallowly, so marks and depth are reset and a new list is filled
      // with only the items this list has not marked; on CloneNotSupportedException null is
      // returned.
      copy = (BatchedList)super.clone();
      copy.removedBits = null;
      copy.removedHead = 0;
      copy.dispatchDepth = 0;
      copy.items = new ArrayList<C>();
      int count = items.size();
      for (int i = 0; i < count; i++) {
        if (!isRemoved(i)) {
          copy.items.add(items.get(i));
        }
      }

    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return copy;
  }



}
