/*
 * DialogFragment that mirrors each lifecycle callback into a BehaviorSubject of FragmentEvent
 * values, so Rx streams can be tied to the dialog's lifecycle through bindUntilEvent. Setup
 * events, attach through resume, are emitted after the super call, and teardown events, pause
 * through detach, before it, so bound streams end while the fragment is still in its prior state.
 */
package com.velbedex.jinri.common.lifecycle;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;

public class RxDialogFragment extends DialogFragment {

    /**
     * BehaviorSubject replays the latest event to each new subscriber, so a stream bound late
     * still sees the current lifecycle state.
     */
    private final rx.subjects.BehaviorSubject<FragmentEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();

    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        // Apply with compose(); the returned transformer ends the upstream as soon as the given
        // event is emitted, e.g. DESTROY_VIEW stops a stream when the dialog's view is torn down.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
