/*
 * Re-exports the generated R.styleable arrays under a nested Styleable class, so view code can
 * reach the attribute index arrays through one place. Each field refers to the same array object
 * as its R counterpart.
 */
package com.velbedex.jinri;

/**
 * The styleables the custom views read by fixed index (declared in res/values/attrs.xml, whose
 * attr order gives the indexes).
 */
public final class StyleAttrs {

    /**
     * Each field reads R.styleable directly, so renaming or removing a styleable in attrs.xml
     * makes the matching line fail to compile.
     */
    public static final class Styleable {
        public static final int[] TitleBar = R.styleable.TitleBar;
        public static final int[] IconFont = R.styleable.IconFont;
        public static final int[] SettingItemView = R.styleable.SettingItemView;
        public static final int[] RoundedAsyncImageView = R.styleable.RoundedAsyncImageView;
        public static final int[] Broder = R.styleable.Broder;
        public static final int[] AsyncImageView = R.styleable.AsyncImageView;
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int[] PullToRefreshFrameLayout = R.styleable.PullToRefreshFrameLayout;
        public static final int[] PullToRefreshRecyclerLayout = R.styleable.PullToRefreshRecyclerLayout;
        public static final int[] GroupTitleView = R.styleable.GroupTitleView;
        public static final int[] ChangeColorPagerIndicator = R.styleable.ChangeColorPagerIndicator;
        public static final int[] ItemGifView = R.styleable.ItemGifView;
    }
}
