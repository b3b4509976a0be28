/*
 * Draws a praise row for a feed item, made of a left "N人赞过" label, a praise icon, a right count
 * and up to three round avatars of users who praised it. bindPraises hides the whole view when
 * there is nothing to show. Otherwise it sets the icon state and reuses the avatar child views
 * from earlier binds. Avatar views are created on demand by addAvatarView and are only ever
 * hidden, never removed. Taps on the left container and on the icon go to an
 * OnPraiseBarClickListener.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.AsyncImageBroderView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.util.List;

public class CellPraiseComponent extends LinearLayout {

    protected LinearLayout leftContainer;
    protected IconFont praiseIcon;
    protected TextView leftCountText;
    protected LinearLayout rightContainer;
    protected LinearLayout avatarListRoot;
    private Context context;

    /**
     * These statics are computed once, when the class loads. avatarSize (22 dp) is used as both
     * width and height of each avatar, and avatarMargin (5 dp) as its right margin.
     * praiseTextColor needs Application.getInstance() to return a live instance by then.
     */
    public static int avatarSize = DisplayUtils.dpToPx(22);
    public static int avatarMargin = DisplayUtils.dpToPx(5);
    public static int praiseTextColor = Application.getInstance().getResources().getColor(R.color.new_comment_text_color);
    private TextView rightCountText;
    /**
     * Built once per view in initView and used as the placeholder image chosen by each user's sex.
     */
    protected BitmapDrawable defaultWomanAvatar;
    protected BitmapDrawable defaultManAvatar;
    private OnPraiseBarClickListener listener;

    public CellPraiseComponent(Context context) {
        super(context);
        initView(context);
    }

    public CellPraiseComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CellPraiseComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    private void initView(Context context) {
        // Kept so addAvatarView can create avatar views after construction.
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.feed_praise_list_cell_layout, this, true);
        leftContainer = (LinearLayout) findViewById(R.id.praise_left);
        avatarListRoot = (LinearLayout) findViewById(R.id.praise_list_root);
        leftCountText = (TextView) findViewById(R.id.praise_count_left);
        rightContainer = (LinearLayout) findViewById(R.id.praise_right);
        praiseIcon = (IconFont) findViewById(R.id.praise);
        rightCountText = (TextView) findViewById(R.id.praise_count_right);

        leftContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPraiseCountClick(view);
                }
            }
        });

        praiseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPraiseIconClick(view);
                }
            }
        });

        Resources resources = context.getResources();
        defaultWomanAvatar = new BitmapDrawable(resources, BitmapCache.getBitmap(R.drawable.default_comment_user_woman_icon));
        defaultManAvatar = new BitmapDrawable(resources, BitmapCache.getBitmap(R.drawable.default_comment_user_man_icon));
    }

    public void bindPraises(List<RawUserInfo> praiseList, String praiseCount, boolean hasPraised) {
        int praiseNum = StringUtils.parseIntOrZero(praiseCount);
        // A null or empty list, or a count parsing to 0 or less, hides the whole component and
        // leaves its children as they were. For example, two users with count "0" still results in
        // GONE.
        if (null == praiseList || praiseList.size() <= 0 || praiseNum <= 0) {
            setVisibility(GONE);
            return;
        }
        // The view must be made visible again here, because an earlier bind on the same view may
        // have hidden it.
        setVisibility(VISIBLE);
        leftContainer.setVisibility(VISIBLE);
        if (praiseNum > 0) {
            leftCountText.setVisibility(VISIBLE);
            // The raw count string is used in both places. For example, "8" gives "8人赞过" on the
            // left and "8" on the right.
            leftCountText.setText(praiseCount + "人赞过");
            rightCountText.setVisibility(VISIBLE);
            rightCountText.setText(praiseCount);
        } else {
            leftCountText.setVisibility(GONE);
            rightCountText.setVisibility(GONE);
        }

        if (hasPraised) {
            String iconText = getResources().getString(R.string.icon_font_praised);
            praiseIcon.setIconCode(iconText, iconText);
            praiseIcon.setIconColor(getResources().getColor(R.color.select_text_color));
        } else {
            String iconText = getResources().getString(R.string.icon_font_praise);
            praiseIcon.setIconCode(iconText, iconText);
            praiseIcon.setIconColor(getResources().getColor(R.color.dark_grey_color));
        }
        // show at most three avatars, reusing existing child views
        int itemSize = Math.min(3, praiseList.size());
        // Worked trace: with 5 users and 2 existing children, itemSize is 3 and diffSize is 1, so
        // one view is added. A later bind with 1 user gives itemSize 1 against 3 children, so
        // children 1 and 2 are hidden.
        int existSize = avatarListRoot.getChildCount();
        int diffSize = itemSize - existSize;
        if (diffSize > 0) {
            for (; diffSize > 0; diffSize--) {
                addAvatarView();
            }
        } else {
            for (int i = itemSize; i < existSize; i++) {
                avatarListRoot.getChildAt(i).setVisibility(GONE);
            }
        }
        // The cast assumes every child of avatarListRoot is an AsyncImageBroderView, as the ones
        // added by addAvatarView are. Setting VISIBLE undoes any hiding from an earlier bind with
        // fewer users.
        for (int i = 0; i < itemSize; i++) {
            RawUserInfo u = praiseList.get(i);
            AsyncImageBroderView w = (AsyncImageBroderView) avatarListRoot.getChildAt(i);
            w.setVisibility(VISIBLE);
            String sex = u.sex;
            // A sex of "1" or "0" gets the man placeholder; null or any other value gets the woman
            // placeholder.
            BitmapDrawable defaultAvatar = !"1".equals(sex) && !"0".equals(sex) ? defaultWomanAvatar : defaultManAvatar;
            // Loads u.header as a circle with animation off and a fade duration of 0, so the image
            // appears at once, with defaultAvatar passed as its placeholder.
            w.setUrl(ImageRequestBuilder2.forFirstFrame(u.header, defaultAvatar, null, -1).setAnimated(false).setRoundingParams(RoundingParams.asCircle()).setFadeDuration(0).build2());

        }
    }

    private void addAvatarView() {
        // The MATCH_PARENT width is replaced by avatarSize just below, so each avatar ends up a
        // fixed square.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.rightMargin = avatarMargin;
        p.width = avatarSize;
        p.height = avatarSize;
        AsyncImageBroderView v = new AsyncImageBroderView(context);
        avatarListRoot.addView(v, p);
    }


    /**
     * Passing null stops tap forwarding, since both handlers check for null.
     */
    public void setOnPraiseBarClickListener(OnPraiseBarClickListener listener) {
        this.listener = listener;
    }

    public interface OnPraiseBarClickListener {
        void onPraiseIconClick(View v);
        void onPraiseCountClick(View v);
    }

}
