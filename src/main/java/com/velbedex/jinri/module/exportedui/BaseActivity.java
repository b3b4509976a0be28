/*
 * Shared base for screens. onCreate may first call onPreCreate on the current top activity, then
 * registers this one with the ActivityStack, applies the light status bar and initializes Fresco.
 * onDestroy unregisters it, clears input-method references to it and fires any queued callbacks.
 * Each lifecycle step is pushed into a BehaviorSubject, so Rx streams can be bound to it through
 * bindUntilEvent or bindToLifecycle. Receivers registered or unregistered through this activity
 * are mirrored in the Application's receiver bookkeeping. Empty request and image-loading
 * callbacks let subclasses override only what they use.
 */
package com.velbedex.jinri.module.exportedui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.job.image.Callback;
import com.velbedex.jinri.job.image.CallbackRegistrar;
import com.velbedex.jinri.job.image.FrescoInitializer;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.module.common.slidingout.SlidingBaseActivity;
import com.velbedex.jinri.module.share.ShareManager;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.ActivityUtil;
import com.velbedex.jinri.utils.StorageUtils;
import com.velbedex.jinri.utils.TextCacheCleaner;
import com.velbedex.jinri.utils.activitystack.ActivityStack;
import com.velbedex.jinri.utils.permission.PermissionHelper;
import com.velbedex.jinri.utils.startup.StartupManager;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;

public abstract class BaseActivity extends SlidingBaseActivity implements RequestCallback, CallbackRegistrar, ImageLoader, StatusBarUtils.StatusBarConfig, ActivityStack.StackedActivity {
	/**
	 * Shared by all instances and raised once per onCreate; no shown code lowers it.
	 */
	protected static int createCount = 0;

	protected ActivityStack tracker = null;
	private ShareManager shareManager;
	private Boolean flag = null;

	// 是否支持沉浸状态栏
	protected boolean immersiveEnabled = false;

	protected String sourceTag = "";

	/**
	 * Taken once, when the instance is constructed.
	 */
	protected String imageCachePath = StorageUtils.getCachePath();

	/**
	 * A BehaviorSubject replays its latest event to new subscribers, so a stream bound after
	 * onResume still learns the activity is resumed.
	 */
	private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

	/**
	 * Filled by setCallback and emptied by releaseCallbacks after super.onDestroy.
	 */
	private List<Callback> pendingCallbacks = new ArrayList<>();

	@Override
	public void setCallback(Callback callback) {
		// Null and duplicate (by equals) callbacks are ignored, so each queued callback gets
		// onDone once per drain.
		if (callback != null && pendingCallbacks.contains(callback) == false) {
			pendingCallbacks.add(callback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before this activity registers itself, so getTopActivity still returns the previous
		// screen, which gets its onPreCreate hook.
		if(ActivityUtil.needNotifyTopActivity(this)) {
			Activity activity = ActivityStack.getInstance().getTopActivity();
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).onPreCreate();
			}
		}

		super.onCreate(savedInstanceState);

		// CREATE is emitted only after super.onCreate, so streams bound with
		// bindUntilEvent(CREATE) or later events see a created activity.
		lifecycleSubject.onNext(ActivityEvent.CREATE);

		createCount ++;

		if (StartupManager.getInstance().isBootStartup() == false) {
		}

		// Activity tracker
		tracker = ActivityStack.getInstance();
		this.tracker.register(this);

		// Subclasses opt out of the immersive status bar by overriding isImmersiveAllowed to
		// return false.
		setImmersiveEnabled(isImmersiveAllowed());

		if (StartupManager.getInstance().isBootStartup() == false) {
		}

		if (StartupManager.getInstance().isBootStartup() == false) {
		}

		FrescoInitializer.initialize();

	}

	public ShareManager getShareManager() {
		if (shareManager == null) {
			shareManager = new ShareManager(this);
		}
		return shareManager;
	}

	/**
	 * 设置该Activity的状态栏是否支持透明沉浸
	 */
	protected void setImmersiveEnabled(boolean enable) {
		if (enable) {
			// The flag takes the utility's return value, so it stays false when
			// applyLightStatusBar reports failure; isStatusBarEnabled then returns false.
			immersiveEnabled = StatusBarUtils.applyLightStatusBar(this);
		} else {
			immersiveEnabled = false;
		}
	}

	@Override
	public boolean isStatusBarEnabled() {
		return immersiveEnabled;
	}

	// 默认都支持沉浸状态栏，不支持的activity单独处理
	protected boolean isImmersiveAllowed() {
		return true;
	}

	@Override
	public boolean isLightStatusBar() {
		return true;
	}


	@Override
	public int getStatusBarColor() {
		// A color int of 0 is fully transparent black.
		return 0;
	}

	/**
	 * 状态栏是否和根视图重合
	 */
	@Override
	public boolean isStatusBarOverlay() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleSubject.onNext(ActivityEvent.START);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return super.onKeyDown(msg.getKeyCode(), msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleSubject.onNext(ActivityEvent.RESUME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// super runs first, then PermissionHelper gets the same request code and arrays.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		// Teardown events go out before the matching super call, so bound streams end while the
		// activity is still intact.
		lifecycleSubject.onNext(ActivityEvent.PAUSE);
		super.onPause();

		MobclickAgent.onPause(this);
	}

	protected void onPreCreate() {

	}

	@Override
	protected void onStop() {
		lifecycleSubject.onNext(ActivityEvent.STOP);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// DESTROY goes out before unregistering and cleanup, so streams from bindToLifecycle end
		// first.
		lifecycleSubject.onNext(ActivityEvent.DESTROY);

		if (this.tracker != null) {
			this.tracker.unregister(this);
		}

		TextCacheCleaner.clearTextCaches();
		clearInputMethodLeak(this);

		super.onDestroy();

		// Runs after super.onDestroy, so each callback's onDone sees an already destroyed
		// activity.
		releaseCallbacks();

		if (shareManager != null) {
			shareManager.unRegister();
		}
	}

	protected void releaseCallbacks() {
		// Takes from the head, so callbacks fire in registration order; one added during onDone is
		// drained in the same loop.
		while (pendingCallbacks.size() > 0) {
			Callback callback = pendingCallbacks.remove(0);
			if (callback != null) {
				callback.onDone();
			}
		}
	}

	@Override
	public void onSuccess(ObjectHttpRequest request, Object data) {
	}

	@Override
	public void onError2(ObjectHttpRequest request, HttpCode error, String msg) {
	}

	@Override
	public void onStart2(ObjectHttpRequest request) {
	}

	@Override
	public void load(ImageLoader2.ImageResult paramImageResult) {
	}

	@Override
	public void cancel(ImageLoader2.ImageResult f) {
	}

	@Override
	public void loadSized(ImageLoader2.ImageResult f, int width, int height) {
	}

	/**
	 * The returned transformer ends the stream as soon as the subject emits the given event.
	 */
	public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent paramT) {
		return RxLifecycle.bindUntilEvent(lifecycleSubject, paramT);
	}

	public final <T> LifecycleTransformer<T> bindToLifecycle() {
		// RxLifecycle ends the stream at the event matching the one it was bound in, for example
		// DESTROY if bound after CREATE and PAUSE if bound after RESUME.
		return RxLifecycleAndroid.bindActivity(lifecycleSubject);
	}

	/**
	 * Reads InputMethodManager's private View fields by reflection and nulls each one whose view
	 * belongs to the given context, so the manager no longer holds this activity. Any failure,
	 * such as a field missing on the running platform, ends the loop inside the catch and is
	 * swallowed; the names after it are then skipped.
	 */
	protected void clearInputMethodLeak(Context context) {
		if (context != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				try {
					String[] s = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
					for (int i = 0; i < s.length; i++) {
						String param = s[i];
						Field f = inputMethodManager.getClass().getDeclaredField(param);
						if (!f.isAccessible()) {
							f.setAccessible(true);
						}
						Object obj_get = f.get(inputMethodManager);
						if (obj_get != null && obj_get instanceof View) {
							View v_get = (View) obj_get;
							if (v_get.getContext() == context) { // 被InputMethodManager持有引用的context是想要目标销毁的
								f.set(inputMethodManager, null); // 置空，破坏掉path to gc节点
							}
						}
					}
				} catch (Throwable t) {
				}
			}
		}
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// 把receiver加到Application中统一管理
		Application.getInstance().addReceiver(receiver, filter);
		// The Application records the receiver before the framework registers it.
		return super.registerReceiver(receiver, filter);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		Application.getInstance().removeReceiver(receiver);
		// The Application entry is removed first; the framework throws IllegalArgumentException
		// for a receiver that is not registered.
		super.unregisterReceiver(receiver);
	}
}
