/*
 * Lets a presenter be released, with T and V typing its data and its view.
 */
package com.velbedex.jinri.module.pubarticle;

/**
 * 发表文章从视图层分离出来的抽象逻辑处理动作，完成数据检测、数据转换、业务数据发表等基本逻辑
 *
 */
public interface PubPresenter<T, V extends PresenterHolder> {
    void destroy();
}
