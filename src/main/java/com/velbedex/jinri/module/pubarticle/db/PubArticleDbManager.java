/*
 * A singleton that stores two records as JSON strings in shared preferences: the
 * FailPubarticleInfo under "pub_article_prefix" and the failure list under
 * "get_article_faliure_prefix". Every change is a read-modify-write that loads the whole object,
 * mutates it and writes it all back. Those steps run in synchronized methods on the one instance,
 * so each update finishes before another begins. The Observable wrappers run a save when
 * subscribed, and the Task wrappers run work on a bolts background thread and discard the result.
 */
package com.velbedex.jinri.module.pubarticle.db;

import android.text.TextUtils;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.module.pubarticle.pojo.PubArticleItem;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.SharedPrefUtils;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;

public class PubArticleDbManager {

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static final PubArticleDbManager sInstance = new PubArticleDbManager();

    public static PubArticleDbManager getInstance() {
        return sInstance;
    }

    private PubArticleDbManager() {
    }

    /**
     * Returns false for a null item, and otherwise returns whatever saveInfo reports; an item of
     * an unhandled subtype still rewrites the unchanged info.
     */
    private synchronized <T extends PubArticleItem> boolean saveItem(T item) {
        long startTime = System.currentTimeMillis();
        if (item == null) {
            return false;
        }
        FailPubarticleInfo info = loadInfo();
        info.putWeiboItem(item);
        return saveInfo(info);
    }

    private synchronized <T extends PubArticleItem> boolean removeItem(T item) {
        long startTime = System.currentTimeMillis();
        if (item == null) {
            return false;
        }
        FailPubarticleInfo info = loadInfo();
        info.removeWeiboItem(item);
        return saveInfo(info);
    }

     /**
      * A null info gives false; any exception thrown by JSON or preferences is printed and also
      * reported as false.
      */
     private synchronized boolean saveInfo(FailPubarticleInfo info) {
        if (null != info) {
            try {
                String infoStr = JSON.toJSONString(info);
                SharedPrefUtils.putString(Application.getInstance(),
                        "pub_article_prefix", infoStr);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Starts from an empty instance, so an absent or empty stored string, or JSON that fails to
     * parse, yields a new empty info; the parse exception is swallowed.
     */
    public synchronized FailPubarticleInfo loadInfo() {
        FailPubarticleInfo info = new FailPubarticleInfo();
        String infoStr = SharedPrefUtils.getString(Application.getInstance(),
                "pub_article_prefix", null);
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                info = JSON.parseObject(infoStr, FailPubarticleInfo.class);
            } catch (Exception e) {
            }
        }
        return info;
    }

    /**
     * The save runs on the subscribing thread each time the Observable is subscribed; success
     * emits the item and then completes, while failure sends onError with the item's text.
     */
    public <T extends PubArticleItem> Observable<T> saveItemAsync(final T item) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                if (saveItem(item)) {
                    Subscriber<? super T> s = (Subscriber<? super T>) o;
                    s.onNext(item);
                    s.onCompleted();

                } else {
                    ((Subscriber<? super T>) o).onError(new Exception("saveWeibo item failure: " + item.toString()));
                }
            }
        });
    }

    /**
     * Takes the same path as saveItemAsync because putting under an existing uin replaces the old
     * article; only the error message differs.
     */
    public <T extends PubArticleItem> Observable<T> updateItemAsync(final T item) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                if (saveItem(item)) {
                    Subscriber<? super T> s = (Subscriber<? super T>) o;
                    s.onNext(item);
                    s.onCompleted();

                } else {
                    ((Subscriber<? super T>) o).onError(new Exception("update item failure: " + item.toString()));
                }
            }
        });
    }

    /**
     * Fire and forget: the removal runs on a background thread, and its boolean result reaches no
     * one.
     */
    public <T extends PubArticleItem> void removeItemAsync(final T item) {
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return execute();
            }

            public Boolean execute() throws Exception {
                return removeItem(item);
            }
        });
    }

    /**
     * The null check covers a stored string that parses to null; the item is appended even if an
     * equal one is already stored.
     */
    public synchronized void addFailure(LatestArticleFailureSaveInfo.FailureItem item) {
        if (item != null) {
            LatestArticleFailureSaveInfo savedInfo = loadFailureInfo();
            if (savedInfo == null) {
                savedInfo = new LatestArticleFailureSaveInfo();
            }
            savedInfo.addItem(item);
            saveFailureInfo(savedInfo);
        }
    }

    /**
     * The lock here covers only scheduling; addFailure takes the lock again on the background
     * thread for the actual write, and the null Boolean result goes unused.
     */
    public synchronized void addFailureAsync(final LatestArticleFailureSaveInfo.FailureItem item) {
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return execute();
            }

            public Boolean execute() throws Exception {
                addFailure(item);
                return null;
            }
        });
    }

    /**
     * Exceptions are printed and swallowed, and there is no return value, so callers cannot tell
     * whether the write happened.
     */
    public synchronized void saveFailureInfo(LatestArticleFailureSaveInfo info) {
        if (null != info) {
            try {
                String infoStr = JSON.toJSONString(info);
                SharedPrefUtils.putString(Application.getInstance(),
                        "get_article_faliure_prefix", infoStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to a new empty instance on an absent string or a parse failure, the same way
     * loadInfo does.
     */
    public synchronized LatestArticleFailureSaveInfo loadFailureInfo() {
        LatestArticleFailureSaveInfo info = new LatestArticleFailureSaveInfo();
        String infoStr = SharedPrefUtils.getString(Application.getInstance(),
                "get_article_faliure_prefix", null);
        if (!TextUtils.isEmpty(infoStr)) {
            try {
                info = JSON.parseObject(infoStr, LatestArticleFailureSaveInfo.class);
            } catch (Exception e) {
            }
        }
        return info;
    }

}
