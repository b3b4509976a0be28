/*
 * Keeps a process-wide, ordered registry of screens that implement StackedActivity, so callers can
 * finish them in bulk, check whether one of a given class is alive, or list them. Entries are held
 * as weak references, so registering a screen never stops it from being garbage-collected, and
 * every method skips references that have been cleared. The list is copy-on-write, so each loop
 * walks a snapshot and can run while entries are added or removed, for example by an unregister
 * that a finish() call triggers.
 */
package com.velbedex.jinri.utils.activitystack;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStack{
    public interface StackedActivity {
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (null == instance) {
            synchronized(ActivityStack.class) {
                if (null == instance) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Registration order is kept, because new entries are always appended at the end.
     */
    private final CopyOnWriteArrayList<WeakReference<StackedActivity>> activityRefs = new CopyOnWriteArrayList<WeakReference<StackedActivity>>();

    private StackedActivity unwrap(WeakReference<StackedActivity> wa) {
        return null == wa ? null : wa.get();
    }

    /**
     * Adds the screen only if no live entry equals it, so registering the same screen twice leaves
     * a single entry.
     */
    public void register(StackedActivity activity) {
        boolean present = false;
        Iterator<WeakReference<StackedActivity>> it = activityRefs.iterator();
        while (it.hasNext()) {
            StackedActivity a = unwrap(it.next());
            if (a != null && a.equals(activity)) {
                present = true;
                break;
            }
        }
        if (!present) {
            activityRefs.add(new WeakReference<StackedActivity>(activity));
        }
    }

    /**
     * Removes only the first live entry equal to the argument. Removing inside the loop does not
     * break iteration, because the loop walks a snapshot.
     */
    public void unregister(StackedActivity activity) {
        if (activityRefs != null && activityRefs.size() > 0) {
            for (WeakReference<StackedActivity> wa : activityRefs) {
                StackedActivity a = unwrap(wa);
                if (a != null && a.equals(activity)) {
                    activityRefs.remove(wa);
                    return;
                }
            }
        }
    }

    public void finishAll() {
        try {
            if (activityRefs != null && activityRefs.size() > 0) {
                for (WeakReference<StackedActivity> wa : activityRefs) {
                    StackedActivity a = unwrap(wa);
                    if (a != null && a instanceof Activity) {
                        ((Activity) a).finish();
                    }
                }
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Finishes every live Activity except the one identical to currentActivity and any whose
     * toString() contains the given text. For example, the text "Home" spares an entry that prints
     * as "HomeScreen@5f3c".
     */
    public void finishExcept(StackedActivity currentActivity, String exception) {
        if (activityRefs != null && activityRefs.size() > 0) {
            for (WeakReference<StackedActivity> wa : activityRefs) {
                StackedActivity a = unwrap(wa);
                if (a != null) {
                    boolean exceptDefined = (a instanceof Activity && a.toString().contains(exception));
                    boolean isCurrent = (currentActivity == a);
                    if (a instanceof Activity && !exceptDefined && !isCurrent) {
                        ((Activity) a).finish();
                    }
                }
            }
        }
    }

    /**
     * Matches the exact runtime class, so an instance of a subclass of cls does not count.
     */
    public boolean hasActivity(Class<?> cls) {
        if (null != activityRefs && !activityRefs.isEmpty()) {
            for (WeakReference<StackedActivity> wa : activityRefs) {
                StackedActivity a = unwrap(wa);
                if (a != null && a.getClass() == cls) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list of the live entries in registration order, so changing the returned list
     * leaves the registry untouched.
     */
    public ArrayList<StackedActivity> getActivities() {
        ArrayList<StackedActivity> activities = new ArrayList<>();
        for (int i = 0; i < activityRefs.size(); i++) {
            StackedActivity act = activityRefs.get(i).get();
            if (act != null && act instanceof StackedActivity) {
                activities.add(act);
            }
        }
        return activities;
    }

    /**
     * Returns the earliest-registered live entry that is an Activity, or null when none is left.
     */
    public Activity getTopActivity() {
        if (null != activityRefs && !activityRefs.isEmpty()) {
            for (WeakReference<StackedActivity> wa : activityRefs) {
                StackedActivity a = unwrap(wa);
                if(a!=null && a instanceof Activity){
                    return (Activity) a;
                }
            }
        }
        return null;
    }
}
