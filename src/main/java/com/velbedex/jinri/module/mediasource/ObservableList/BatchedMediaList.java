/*
 * Adapts the batched callback list to MediaList listeners. insert, remove and change pack their
 * bounds into a pooled Range and call update with opcodes 1, 2 and 3. The static dispatcher then
 * maps each opcode to the matching ListCallback method. Once super.update returns, the Range goes
 * back to the pool, so a callback must not keep a reference to it.
 */
package com.velbedex.jinri.module.mediasource.ObservableList;

import android.support.v4.util.Pools;

public class BatchedMediaList extends BatchedList<MediaList.ListCallback, MediaList, BatchedMediaList.Range> {

  static class Range {
    public int start;
    public int end;
    public int count;
  }

  /**
   * Holds up to 10 spare Range objects shared by all instances; obtain makes a new Range when the
   * pool is empty.
   */
  private static final Pools.SynchronizedPool<Range> pool =new Pools.SynchronizedPool<Range>(10);

  private static Range obtain(int start, int count, int end) {
    Range range = pool.acquire();
    if (range == null) {
      range = new Range();
    }
    range.start = start;
    range.count = count;
    range.end = end;
    return range;
  }


  /**
   * Opcode 4 and the default branch are reached only by calling update directly; change receives
   * count, which the helpers here always set to 0.
   */
  private static final BatchCallback<MediaList.ListCallback, MediaList, Range> dispatcher=new BatchCallback<MediaList.ListCallback, MediaList, Range>() {
    @Override public void dispatch(MediaList.ListCallback callback, MediaList target, int opcode, Range range) {
      switch (opcode) {
        case 1:
          callback.insert(target, range.start, range.end);
          break;
        case 2:
          callback.remove(target, range.start, range.end);
          break;
        case 3:
          callback.change(target, range.start, range.count, range.end);
          break;
        case 4:
          callback.move(target, range.start, range.end);
          break;
        default:
          callback.onItem(target);
      }
    }
  };

  public void insert(MediaList list, int start, int end) {
    update(list, 1, obtain(start,0,end));
  }

  public void remove(MediaList list, int start, int end) {
    update(list, 2, obtain(start,0,end));
  }

  public void change(MediaList list, int start, int end) {
    update(list, 3, obtain(start,0,end));
  }

  @Override
  public synchronized void update(MediaList target, int opcode, Range range) {
    // Release happens only after every callback, nested ones included, has run.
    super.update(target, opcode, range);
    if (range != null) {
      pool.release(range);
    }
  }

  public BatchedMediaList() {
    super(dispatcher);
  }

}
