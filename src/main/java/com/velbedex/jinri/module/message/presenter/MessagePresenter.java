package com.velbedex.jinri.module.message.presenter;

/**
 * One message list page, as its MessagePage drives it.
 */
public interface MessagePresenter {
    void setRefreshing(boolean fromButton);

    void destroy();
}
