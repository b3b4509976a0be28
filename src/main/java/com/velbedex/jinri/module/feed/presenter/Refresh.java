/*
 * Kinds of feed request. BaseFeedPresenter.setRefresh acts only on REFRESH and LOADMORE.
 */
package com.velbedex.jinri.module.feed.presenter;

public enum Refresh {
    REFRESH,
    LOADMORE,
    CACHE,
    REFRESH_ALL
}
