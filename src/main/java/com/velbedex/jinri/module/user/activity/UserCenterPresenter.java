/*
 * Serves user-center data to the activity as RxJava observables and opens the follow and fans
 * lists. Every data method goes through one lazily built UserDetailRepository keyed by getUserId,
 * which subclasses can override. The count and nickname streams map the detail object and turn
 * errors into an empty stream. getUserDetail passes errors on, so a caller can show a failure
 * state. followUser and unfollowUser launch their screen only when subscribed.
 */
package com.velbedex.jinri.module.user.activity;

import android.app.Activity;
import android.os.Handler;

import com.velbedex.jinri.module.subscribe.subscribeuserlist.SubscribeUserListLauncher;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.user.model.UserDetailInfo;
import com.velbedex.jinri.module.user.model.UserDetailRepository;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class UserCenterPresenter {
    protected Activity activity;
    protected Handler handler;
    private UserDetailRepository model;

    public UserCenterPresenter(Activity activity) {
        this.activity = activity;
        // new Handler() binds to the looper of the constructing thread, so the presenter must be
        // created on the main thread, as onCreate does.
        this.handler = new Handler();
    }

    protected String getUserId() {
        return UserCenterManager.getInstance().getUserId();
    }

    /**
     * Created on first use, so a possibly overridden getUserId is read after construction; later
     * calls reuse this repository even if the id changes.
     */
    private UserDetailRepository getModel() {
        if (model == null) {
            model = new UserDetailRepository(getUserId());
        }

        return model;
    }

    public Observable<String> getFansCount() {
        // On error this completes without emitting, so no count reaches the view.
        return getModel().getUserDetail()
                .onErrorResumeNext(Observable.empty())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toFansCount((UserDetailInfo)o);
                    }

                    public String toFansCount(UserDetailInfo obj) {
                        // fansCnt 12 becomes "12"; the activity treats "0" specially.
                        return String.valueOf(obj.fansCnt);
                    }
                });
    }

    public Observable<String> getFollowCount() {
        return getModel().getUserDetail()
                .onErrorResumeNext(Observable.empty())
                .map(new Func1() {
                    @Override
                    public Object call(Object obj) {
                        return toFollowCount((UserDetailInfo) obj);
                    }

                    public String toFollowCount(UserDetailInfo obj) {
                        return String.valueOf(obj.followCnt);
                    }
                });
    }

    public Observable<UserDetailInfo> getUserDetail() {
        return getModel().getUserDetail();
    }

    public Observable<String> getNickName() {
        return getModel().getUserDetail().onErrorResumeNext(Observable.empty()).map(new Func1() {
            @Override
            public Object call(Object obj) {
                return toNickName((UserDetailInfo) obj);
            }

            public String toNickName(UserDetailInfo obj) {
                return obj.userInfo.nick_name;
            }
        });
    }

    public Observable<Void> followUser() {
        // defer holds the launch until subscription, so each click in the activity's flatMap opens
        // the list once. The empty result completes that inner stream at once.
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                return openFollowList();
            }

            public Observable<Void> openFollowList() {
                SubscribeUserListLauncher.start(activity, 1, getUserId())
                        .launch();
                return Observable.empty();
            }
        });
    }

    public Observable<Void> unfollowUser() {
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                return openFansList();
            }

            public Observable<Void> openFansList() {
                // Differs from followUser only in passing 2 instead of 1 to the launcher.
                SubscribeUserListLauncher.start(activity, 2, getUserId())
                        .launch();
                return Observable.empty();
            }
        });
    }
}
