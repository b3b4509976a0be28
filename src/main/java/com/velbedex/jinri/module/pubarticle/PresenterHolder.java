/*
 * Lets a view hand out its presenter, typed by the presenter class it holds.
 */
package com.velbedex.jinri.module.pubarticle;

/**
 * 获取Presenter接口对象的视图层
 *
 */
public interface PresenterHolder<P extends PubPresenter> {
    P getPresenter();
}
