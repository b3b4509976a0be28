/*
 * Tracks activities through lifecycle callbacks installed by register. Every created activity is
 * kept as a weak reference in allActivities, and the latest resumed one in resumedActivity.
 * Activities that extend BaseActivity but are not MediaSourceActivity, BasePublishActivity or
 * MainActivity also go into managedActivities, in creation order. Each managed create trims that
 * list back toward four by finishing the oldest entries. Destroy callbacks drop the matching
 * references. All state is static and shared by the whole process.
 */
package com.velbedex.jinri.system;

import android.app.Activity;
import android.os.Bundle;

import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;
import com.velbedex.jinri.module.pubarticle.BasePublishActivity;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 生命周期追踪与回退栈管理器。
 *
 * <h3>设计目的</h3>
 * <p>监听应用内所有 Activity 的创建/销毁回调，维护一个受管 Activity 有序列表，
 * 当管理数超过 4 时自动从较早的 Activity 开始清理。</p>
 *
 * <h3>受管范围</h3>
 * <ul>
 *   <li>继承 {@link BaseActivity} 的页面——纳入受管列表</li>
 *   <li>{@link MediaSourceActivity} / {@link BasePublishActivity} / {@link MainActivity}——排除</li>
 * </ul>
 *
 * <h3>清理策略</h3>
 * <p>超出阈值时，若 {@link ActivityStack} 中不存在 MainActivity 且第一条为任务根 Activity，则跳过它，
 * 其余较早的 Activity 逐个 {@link Activity#finish()}。</p>
 */
public class ActivityTracker {
	/** 全局所有 Activity 弱引用列表 */
	private static List<WeakReference<Activity>> allActivities = new ArrayList<WeakReference<Activity>>();
	/** 当前获得焦点的 Activity 弱引用 */
	private static WeakReference<Activity> resumedActivity;
	/** 受管 Activity 弱引用列表，按创建顺序排列 */
	private static List<WeakReference<Activity>> managedActivities = new ArrayList<WeakReference<Activity>>();

	/**
	 * 注册 Activity 生命周期回调。
	 *
	 * @param application 应用 Application 实例
	 */
	public static void register(android.app.Application application) {
		application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
	}

	/** 将 Activity 加入受管列表。 */
	private static void addManaged(Activity activity) {
		managedActivities.add(new WeakReference<Activity>(activity));
	}

	/** 从受管列表移除指定 Activity。 */
	private static void removeManaged(Activity activity) {
		// Only the first matching reference is removed. The loop breaks right after remove, so
		// iteration never continues over a list it has just changed.
		for (WeakReference<Activity> ref : managedActivities) {
			if (ref != null && ref.get() != null && ref.get().equals(activity)) {
				managedActivities.remove(ref);
				break;
			}
		}
	}

	private static void setResumedActivity(Activity activity) {
		resumedActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * 清理超出阈值的 Activity。
	 *
	 * <p>若当前受管数超过阈值，在需要时跳过根 Activity，
	 * 然后从较早的 Activity 开始逐个 finish，直到剩余数量不超过阈值。</p>
	 *
	 * @return 超出阈值的数量
	 */
	private static int finishExcessActivities() {
		int maxCount = 4;
		// With 6 managed entries, toClose is 2 and startIndex is 1, so indexes 1 and 0 are
		// finished. If the root is kept, startIndex becomes 2 and indexes 2 and 1 are finished,
		// leaving index 0.
		int toClose = managedActivities.size() - maxCount;
		if (toClose > 0) {
			boolean skipRoot = false;
			int startIndex = toClose - 1;

			WeakReference<Activity> first = managedActivities.get(0);
			// The first entry is spared only when it is the task root and ActivityStack holds no
			// MainActivity.
			if (!ActivityStack.getInstance().hasActivity(MainActivity.class)
					&& first != null && first.get() != null && first.get().isTaskRoot()) {
				skipRoot = true;
				startIndex++;
			}

			// Walking downward means each remove shifts only entries above j, so the indexes still
			// to visit stay in place.
			for (int j = startIndex; j >= (skipRoot ? 1 : 0); j--) {
				WeakReference<Activity> ref = managedActivities.get(j);
				if (ref != null) {
					// The reference is removed even when its activity was already collected, so
					// cleared entries also count toward the trim.
					managedActivities.remove(ref);
					if (ref.get() != null) {
						ref.get().finish();
					}
				}
			}
		}
		// Returns the raw excess, which is zero or negative when nothing was finished;
		// onActivityCreated ignores it.
		return toClose;
	}

	/** 判断 Activity 是否纳入列表管理。 */
	private static boolean shouldManage(Activity activity) {
		return !(activity instanceof MediaSourceActivity)
				&& !(activity instanceof BasePublishActivity)
				&& !(activity instanceof MainActivity)
				&& (activity instanceof BaseActivity);
	}

	/** Activity 生命周期监听实现。 */
	private static class ActivityLifecycleListener implements android.app.Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Every activity is recorded here, whether or not it is managed.
			allActivities.add(new WeakReference<Activity>(activity));
			if (shouldManage(activity)) {
				addManaged(activity);
				// Trimming happens only on a managed create; destroying activities never triggers
				// it.
				finishExcessActivities();
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			for (WeakReference<Activity> ref : allActivities) {
				if (ref != null && ref.get() != null && ref.get().equals(activity)) {
					allActivities.remove(ref);
					break;
				}
			}
			// The same filter decides removal, so only references that were added are looked for.
			if (shouldManage(activity)) {
				removeManaged(activity);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityResumed(Activity activity) {
			setResumedActivity(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	}
}
