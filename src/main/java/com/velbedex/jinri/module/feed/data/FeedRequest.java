/*
 * Parameters for one feed load: refresh mode, an extra tag, and cache and scroll flags. toString
 * shows only refresh and extra.
 */
package com.velbedex.jinri.module.feed.data;

import com.velbedex.jinri.module.feed.presenter.Refresh;

public class FeedRequest {
    public Refresh refresh;
    public String extra;
    public boolean ignoreCache = false;
    public boolean fromScroll;

    @Override
    public String toString() {
        return "FeedRequest{" +
                "refresh=" + refresh +
                ", extra='" + extra + '\'' +
                '}';
    }
}
