/*
 * Page kinds for cells; only DETAIL_CONTENT_CELL changes GridImageComponent's layout.
 */
package com.velbedex.jinri.module.feed.view.cell;

public enum PageType {
    FEED_LIST_CELL,
    DETAIL_CONTENT_CELL,
    MY_PUB_FEED_LIST;
}
