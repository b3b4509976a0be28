/*
 * Turns a SeekBar's progress changes into an RxJava stream of integers. Subscribing must happen on
 * the main thread. It installs a change listener that forwards progress while the subscriber is
 * live and emits the current progress once right away. Unsubscribing removes the listener on the
 * main thread.
 */
package com.velbedex.jinri.module.pubarticle;

import android.widget.SeekBar;

import rx.Observable;

final class SeekBarProgressOnSubscribe implements Observable.OnSubscribe {
  final SeekBar seekBar;
  final Boolean fromUserFilter;

  @Override
  public void call(Object o) {
    subscribe((rx.Subscriber) o);
  }

  public SeekBarProgressOnSubscribe(SeekBar seekBar, Boolean fromUserFilter) {
    this.seekBar = seekBar;
    this.fromUserFilter = fromUserFilter;
  }

  public void subscribe(final rx.Subscriber<? super Integer> subscriber) {
    rx.android.MainThreadSubscription.verifyMainThread();

    SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!subscriber.isUnsubscribed()) {
          // A null filter passes every change; otherwise the Boolean is unboxed, and only changes
          // whose fromUser matches it pass.
          if (fromUserFilter == null || SeekBarProgressOnSubscribe.this.fromUserFilter == fromUser) {
            subscriber.onNext(progress);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    };
    seekBar.setOnSeekBarChangeListener(listener);

    subscriber.add(new rx.android.MainThreadSubscription() {
      @Override protected void onUnsubscribe() {
        seekBar.setOnSeekBarChangeListener(null);
      }
    });

    // Emit initial value.
    subscriber.onNext(seekBar.getProgress());
  }
}
